/*
 * Backs the home screen by exposing the stored sync pairs and live progress from WorkManager as
 * StateFlows, and by turning user actions into WorkManager requests and DAO writes. Work is linked
 * to a pair through the tag "sync_<id>": the progress flow parses it, and pausing or disabling
 * cancels by it. Periodic work is also unique under the name "periodic_<id>". Both flows run in
 * viewModelScope, start empty, and stay active for 5 seconds after the last collector leaves.
 */
package com.lordezo.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.lordezo.data.db.SyncPairDao
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.model.SyncStatus
import com.lordezo.ui.shared.SyncProgress
import com.lordezo.worker.FileWatchService
import com.lordezo.worker.SyncWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val syncPairDao: SyncPairDao,
    private val workManager: WorkManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Emits an empty list until the DAO's first emission arrives.
     */
    val syncPairs: StateFlow<List<SyncPairEntity>> = syncPairDao.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Observe live progress from WorkManager for all running sync jobs
    val syncProgressMap: StateFlow<Map<Long, SyncProgress>> = workManager
        .getWorkInfosFlow(WorkQuery.fromStates(WorkInfo.State.RUNNING))
        .map { infos ->
            infos.mapNotNull { info ->
                val pairId = info.tags.firstOrNull { it.startsWith("sync_") }
                    ?.removePrefix("sync_")?.toLongOrNull() ?: return@mapNotNull null
                // A running job reaches this point only if one of its tags is "sync_" followed by
                // a number. Progress keys that are not present read as 0.
                val up    = info.progress.getInt(SyncWorker.KEY_PROGRESS_UPLOADED, 0)
                val down  = info.progress.getInt(SyncWorker.KEY_PROGRESS_DOWNLOADED, 0)
                val del   = info.progress.getInt(SyncWorker.KEY_PROGRESS_DELETED, 0)
                val bytes = info.progress.getLong(SyncWorker.KEY_PROGRESS_BYTES, 0L)
                // A job that has reported no uploads, downloads or deletions yet gets no entry,
                // and bytes alone do not count. If two running jobs share a pair id, toMap keeps
                // the later one.
                if (up > 0 || down > 0 || del > 0)
                    pairId to SyncProgress(up, down, del, bytes)
                else null
            }.toMap()
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    fun triggerSync(pair: SyncPairEntity) {
        // Plain enqueue is not unique, so tapping this again can queue more than one job for the
        // same pair.
        val request = SyncWorker.buildOneTimeRequest(pair.id, false, false)
        workManager.enqueue(request)
    }

    fun pauseSync(pair: SyncPairEntity) {
        // Cancels every job tagged for this pair, queued or running. The status write then happens
        // asynchronously in viewModelScope.
        workManager.cancelAllWorkByTag("sync_${pair.id}")
        viewModelScope.launch {
            syncPairDao.updateStatus(pair.id, SyncStatus.PAUSED)
        }
    }

    fun toggleEnabled(pair: SyncPairEntity) {
        viewModelScope.launch {
            // pair is the snapshot taken before the toggle, so the check below reads the old flag:
            // false means the pair is now being enabled.
            val updated = pair.copy(isEnabled = !pair.isEnabled)
            syncPairDao.update(updated)
            if (!pair.isEnabled) {
                when (pair.scheduleType) {
                    ScheduleType.ON_CHANGE -> {
                        // An ON_CHANGE pair relies on the file-watch service and gets no scheduled
                        // worker here.
                        FileWatchService.start(context)
                    }
                    ScheduleType.MANUAL -> Unit // no worker scheduled; triggered manually
                    else -> {
                        // The interval is raised to at least 15 minutes, so 5 becomes 15; DAILY
                        // and WEEKLY start at their time.
                        val (minutes, nextRunInMs) = SyncWorker.periodicSchedule(pair)
                        val request = SyncWorker.buildPeriodicRequest(
                            pair.id,
                            minutes,
                            pair.wifiOnly,
                            pair.chargingOnly,
                            nextRunInMs,
                        )
                        // UPDATE changes the existing periodic work with this name in place
                        // instead of adding a second one.
                        workManager.enqueueUniquePeriodicWork(
                            "periodic_${pair.id}",
                            ExistingPeriodicWorkPolicy.UPDATE,
                            request
                        )
                    }
                }
            } else {
                // Disabling cancels all work tagged for this pair.
                workManager.cancelAllWorkByTag("sync_${pair.id}")
                if (pair.scheduleType == ScheduleType.ON_CHANGE) {
                    FileWatchService.start(context)
                }
            }
        }
    }
}
