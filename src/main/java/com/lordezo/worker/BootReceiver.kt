package com.lordezo.worker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import com.lordezo.data.db.SyncPairDao
import com.lordezo.domain.model.ScheduleType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reschedules all enabled sync jobs after device reboot or package update.
 * Also restarts the watcher service if ON_CHANGE jobs are configured.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {

    @Inject lateinit var syncPairDao: SyncPairDao

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent) // Hilt injects syncPairDao here
        if (intent.action !in setOf(
                Intent.ACTION_BOOT_COMPLETED,
                Intent.ACTION_MY_PACKAGE_REPLACED,
            )
        ) return

        val wm = WorkManager.getInstance(context)
        val pendingResult = goAsync()

        // Use a coroutine so we query the DB on a background thread
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val pairs = syncPairDao.getEnabled()
                var needsWatcher = false
                pairs.forEach { pair ->
                    when (pair.scheduleType) {
                        ScheduleType.MANUAL -> Unit // nothing scheduled
                        ScheduleType.ON_CHANGE -> needsWatcher = true
                        else -> {
                            // WorkManager does not allow periodic intervals under 15 minutes, so a
                            // stored 5 is scheduled as 15; DAILY and WEEKLY start at their time.
                            val (minutes, nextRunInMs) = SyncWorker.periodicSchedule(pair)
                            val request = SyncWorker.buildPeriodicRequest(
                                pair.id,
                                minutes,
                                pair.wifiOnly,
                                pair.chargingOnly,
                                nextRunInMs,
                            )
                            // One unique name per pair id; UPDATE replaces an existing schedule
                            // instead of adding a second one.
                            wm.enqueueUniquePeriodicWork(
                                "periodic_${pair.id}",
                                ExistingPeriodicWorkPolicy.UPDATE,
                                request,
                            )
                        }
                    }
                }
                // Started once after the loop, however many ON_CHANGE pairs exist.
                if (needsWatcher) FileWatchService.start(context)
            } finally {
                // finish() sits in finally so the broadcast is released even if the DAO query
                // throws; goAsync() keeps the receiver alive only until then.
                pendingResult.finish()
            }
        }
    }
}
