/*
 * Sets up app-wide state when the process starts. It registers four notification channels. It then
 * checks the enabled sync pairs on a background thread and starts the folder-watching service only
 * if one of them uses on-change scheduling. As the WorkManager configuration provider, it also
 * hands WorkManager the injected Hilt worker factory.
 */
package com.lordezo

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.lordezo.data.db.SyncPairDao
import com.lordezo.domain.model.ScheduleType
import com.lordezo.worker.FileWatchService
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltAndroidApp(Application::class)
class SyncFlowApp : Hilt_SyncFlowApp(), Configuration.Provider {

    /**
     * Read by workManagerConfiguration below, so WorkManager creates workers through Hilt and
     * their dependencies can be injected.
     */
    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var syncPairDao: SyncPairDao

    override fun onCreate() {
        super.onCreate()
        createNotificationChannels()
        // Start FileWatchService on app start if any enabled pair needs on-change scheduling
        CoroutineScope(Dispatchers.IO).launch {
            // The database query runs on the IO dispatcher so it stays off the main thread during
            // startup.
            val pairs = syncPairDao.getEnabled()
            // For example, if two pairs are enabled and neither is ON_CHANGE, the service is not
            // started.
            val needsWatcher = pairs.any { it.scheduleType == ScheduleType.ON_CHANGE }
            if (needsWatcher) FileWatchService.start(this@SyncFlowApp)
        }
    }

    private fun createNotificationChannels() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channels = listOf(
            NotificationChannel(
                "sync_progress", "Sync progress",
                NotificationManager.IMPORTANCE_LOW
            ).apply { description = "Shown while a sync is running" },

            NotificationChannel(
                "sync_complete", "Sync complete",
                NotificationManager.IMPORTANCE_LOW
            ).apply { description = "Summary after each successful sync" },

            NotificationChannel(
                "sync_alerts", "Sync errors",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply { description = "Alerts for sync failures and conflicts" },

            NotificationChannel(
                "sync_watching", "File watching",
                NotificationManager.IMPORTANCE_MIN
            ).apply {
                description = "Background service watching folders for changes"
                setShowBadge(false)
            },
        )
        // A channel is created only when its id is not yet registered, so a channel that already
        // exists is left as it is.
        channels.forEach { if (nm.getNotificationChannel(it.id) == null) nm.createNotificationChannel(it) }
    }

    /**
     * Logging below INFO is dropped from WorkManager's own output.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()
}
