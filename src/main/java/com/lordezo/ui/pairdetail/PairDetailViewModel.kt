/*
 * Holds the detail screen state for one sync pair, whose id comes from saved navigation state. DAO
 * flows and the WorkManager tag flow become StateFlows that stay shared for five seconds after the
 * last collector leaves and start as null, empty or zero. The action methods read the cached pair
 * and do nothing until it has loaded.
 */
package com.lordezo.ui.pairdetail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lordezo.data.db.SyncConflictDao
import com.lordezo.data.db.SyncEventDao
import com.lordezo.data.db.SyncPairDao
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.domain.model.SyncStatus
import com.lordezo.ui.shared.SyncProgress
import dagger.hilt.android.lifecycle.HiltViewModel
import com.lordezo.worker.SyncWorker
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class PairDetailViewModel @Inject constructor(
    private val syncPairDao: SyncPairDao,
    private val eventDao: SyncEventDao,
    private val conflictDao: SyncConflictDao,
    private val workManager: WorkManager,
    savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * The id must be in saved state, because the non-null assertion throws when the ViewModel is
     * created without it.
     */
    private val pairId: Long = savedState.get<Long>("pairId")!!

    val pair: StateFlow<SyncPairEntity?> = syncPairDao.observeById(pairId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val events: StateFlow<List<SyncEventEntity>> = eventDao.observeRecent(pairId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val unresolvedConflicts: StateFlow<Int> = conflictDao.observeUnresolvedCount(pairId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /** Emits a [SyncProgress] while the worker is running and has transferred something, null otherwise. */
    val syncProgress: StateFlow<SyncProgress?> = workManager
        .getWorkInfosByTagFlow("sync_$pairId")
        .map { workInfos ->
            val running = workInfos.firstOrNull { it.state == WorkInfo.State.RUNNING }
            // Only the first running work with the tag is mapped, and a report with no uploads,
            // downloads or deletes gives null. For example, 4096 bytes with all three counts at 0
            // gives null.
            running?.progress?.let { data ->
                SyncProgress(
                    uploaded   = data.getInt(SyncWorker.KEY_PROGRESS_UPLOADED, 0),
                    downloaded = data.getInt(SyncWorker.KEY_PROGRESS_DOWNLOADED, 0),
                    deleted    = data.getInt(SyncWorker.KEY_PROGRESS_DELETED, 0),
                    bytesTransferred = data.getLong(SyncWorker.KEY_PROGRESS_BYTES, 0),
                ).takeIf { it.uploaded > 0 || it.downloaded > 0 || it.deleted > 0 }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    fun syncNow() {
        // Returns without enqueueing while pair is still null, as before the first DAO emission.
        val p = pair.value ?: return
        workManager.enqueue(SyncWorker.buildOneTimeRequest(p.id, false, false))
    }

    fun pauseSync() {
        val p = pair.value ?: return
        // Cancels by the same tag that syncProgress observes, then writes PAUSED in a coroutine
        // that the cancellation does not wait for.
        workManager.cancelAllWorkByTag("sync_${p.id}")
        viewModelScope.launch { syncPairDao.updateStatus(p.id, SyncStatus.PAUSED) }
    }

    /** Deletes the current sync pair. */
    fun delete() {
        // Pair is read when the coroutine runs, so nothing is deleted if it is null then.
        viewModelScope.launch { pair.value?.let { syncPairDao.delete(it) } }
    }
}
