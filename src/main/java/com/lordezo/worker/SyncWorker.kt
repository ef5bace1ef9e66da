/*
 * Runs one sync of a stored sync pair as a WorkManager coroutine worker and provides the one-time
 * and periodic requests that start it. The companion builders put the pair id and run flags into
 * the input data, add network and charging constraints, use exponential backoff from 30 s and tag
 * the request "sync_<id>". periodicSchedule works out the period and the delay before the first
 * run. doWork loads the pair and its account, checks the schedule's conditions on scheduled runs,
 * goes foreground, then passes the pair and a provider to the engine and publishes the engine's
 * counts as progress. A success returns a summary string and may post a completion notice; a
 * failure posts an alert and asks WorkManager to retry on early attempts.
 */
package com.lordezo.worker

import android.content.Context
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.lordezo.R
import com.lordezo.data.db.SyncPairDao
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.data.db.entities.toDomain
import com.lordezo.data.providers.ProviderFactory
import com.lordezo.data.repository.AccountRepository
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.sync.SyncEngine
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Hilt's worker factory builds this: WorkManager supplies the context and parameters as assisted
 * arguments, and the dependency graph supplies the four collaborators.
 */
@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val syncPairDao: SyncPairDao,
    private val accountRepository: AccountRepository,
    private val syncEngine: SyncEngine,
    private val providerFactory: ProviderFactory
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        /**
         * Holds the pair's database id as a Long. A request without it is read as -1 and fails at
         * once.
         */
        const val KEY_PAIR_ID = "pair_id"

        // Input key: when true, suppress result notifications
        const val KEY_SILENT = "silent"

        // Input key: true for runs the schedule starts (periodic, on change); they keep the pair's
        // weekdays, Wi-Fi network and minimum battery level
        const val KEY_SCHEDULED = "scheduled"

        // Progress keys — written via setProgress(), readable by observers
        const val KEY_PROGRESS_UPLOADED = "prog_up"
        const val KEY_PROGRESS_DOWNLOADED = "prog_down"
        const val KEY_PROGRESS_DELETED = "prog_del"
        /**
         * Holds the byte figure the engine's progress callback passes as its fourth value.
         */
        const val KEY_PROGRESS_BYTES = "prog_bytes"

        // Result summary key
        const val KEY_RESULT_SUMMARY = "result_summary"

        /**
         * Every pair's foreground notification uses this same id.
         */
        private const val NOTIFICATION_ID = 1001          // foreground notification ID
        /**
         * The result notice id is pairId.toInt() + 2000, so pair 7 uses 2007. Success and failure
         * notices for a pair share that id, so a newer notice replaces the older one.
         */
        private const val RESULT_ID_OFFSET = 2000         // per-pair result notification offset

        /**
         * These channel ids are created on demand by ensureChannels before any notification is
         * posted.
         */
        private const val CHANNEL_PROGRESS = "sync_progress"
        private const val CHANNEL_COMPLETE = "sync_complete"
        private const val CHANNEL_ALERTS = "sync_alerts"

        /**
         * wifiOnly maps to any unmetered network, not to the pair's SSID. The defaults leave
         * silent and scheduled false, so a manual run skips the weekday, battery and SSID checks.
         */
        fun buildOneTimeRequest(
            pairId: Long,
            wifiOnly: Boolean,
            chargingOnly: Boolean,
            silent: Boolean = false,
            scheduled: Boolean = false,
        ): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                .setRequiresCharging(chargingOnly)
                .build()
            // The backoff delay starts at 30 s and doubles with each retry that doWork requests.
            return OneTimeWorkRequestBuilder<SyncWorker>()
                .setInputData(workDataOf(KEY_PAIR_ID to pairId, KEY_SILENT to silent, KEY_SCHEDULED to scheduled))
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag("sync_$pairId")
                .build()
        }

        /**
         * These runs always set KEY_SCHEDULED and never KEY_SILENT, so each periodic run checks
         * the pair's conditions and notifies according to the pair's settings.
         */
        fun buildPeriodicRequest(
            pairId: Long,
            intervalMinutes: Long,
            wifiOnly: Boolean,
            chargingOnly: Boolean,
            nextRunInMs: Long = 0,
        ): PeriodicWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                .setRequiresCharging(chargingOnly)
                .build()
            // WorkManager does not accept periods below 15 minutes, which is why periodicSchedule
            // raises smaller intervals to 15.
            return PeriodicWorkRequestBuilder<SyncWorker>(intervalMinutes, TimeUnit.MINUTES)
                .setInputData(workDataOf(KEY_PAIR_ID to pairId, KEY_SCHEDULED to true))
                .setConstraints(constraints)
                // Unlike an initial delay, this time holds also when UPDATE replaces a schedule
                // that has run before.
                .apply {
                    // A value of 0 means no override. A positive delay becomes an absolute
                    // wall-clock time counted from now.
                    if (nextRunInMs > 0) setNextScheduleTimeOverride(System.currentTimeMillis() + nextRunInMs)
                }
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag("sync_$pairId")
                .build()
        }

        /**
         * A pair's periodic schedule as (period in minutes, ms until the next run, 0 = due now):
         * DAILY and WEEKLY run every 24 h from the next scheduleDailyTime (a WEEKLY run skips
         * unchosen weekdays when it starts), others every scheduleIntervalMinutes, raised to 15.
         */
        fun periodicSchedule(pair: SyncPairEntity): Pair<Long, Long> {
            // For other schedule types the run is due now and the interval is raised to at least
            // 15: 5 becomes 15, while 60 stays 60.
            if (pair.scheduleType != ScheduleType.DAILY && pair.scheduleType != ScheduleType.WEEKLY)
                return pair.scheduleIntervalMinutes.toLong().coerceAtLeast(15L) to 0L
            val now = LocalDateTime.now()
            // A null time (thrown by !!) or text that does not parse leaves the result null. The
            // schedule then falls back to every 24 h, due now.
            val time = runCatching {
                // The "H:mm" pattern accepts one- or two-digit hours, such as "7:30" or "07:30".
                // Surrounding spaces are trimmed first.
                LocalTime.parse(pair.scheduleDailyTime!!.trim(), DateTimeFormatter.ofPattern("H:mm"))
            }.getOrNull() ?: return 24 * 60L to 0L
            // At 14:00 with time 09:00, today's 09:00 is not after now, so the next run is
            // tomorrow's 09:00, a delay of 68,400,000 ms. A time equal to now also moves to
            // tomorrow.
            val next = now.toLocalDate().atTime(time).let { if (it.isAfter(now)) it else it.plusDays(1) }
            return 24 * 60L to Duration.between(now, next).toMillis()
        }
    }

    override suspend fun doWork(): Result {
        val pairId = inputData.getLong(KEY_PAIR_ID, -1L)
        if (pairId == -1L) return Result.failure()

        // A pair that no longer exists ends the work as failed, with no retry.
        val pairEntity = syncPairDao.getById(pairId) ?: return Result.failure()
        // A scheduled run whose conditions don't hold now is skipped; the next one tries again.
        if (inputData.getBoolean(KEY_SCHEDULED, false) && !conditionsMet(pairEntity)) return Result.success()
        // The account is looked up only after the condition check, so a skipped run never touches
        // it.
        val account = accountRepository.getAccount(pairEntity.accountId) ?: return Result.failure()

        val silent = inputData.getBoolean(KEY_SILENT, false)

        // The progress channel must exist before the foreground notification below is posted on
        // it.
        ensureChannels()
        setForeground(buildForegroundInfo(pairEntity.name, "Syncing…"))

        return try {
            val pair = pairEntity.toDomain()
            val provider = providerFactory.create(account)
            // Each callback replaces all of the progress data with the engine's four latest
            // values.
            val result = syncEngine.sync(pair, provider) { up, down, del, bytes ->
                setProgress(workDataOf(
                    KEY_PROGRESS_UPLOADED to up,
                    KEY_PROGRESS_DOWNLOADED to down,
                    KEY_PROGRESS_DELETED to del,
                    KEY_PROGRESS_BYTES to bytes
                ))
            }
            // The engine returns a failed run's error instead of throwing it: thrown here, the run
            // takes the failure notification and retry path below.
            result.error?.let { throw it }

            // Build the plain-text summary (e.g. "↑3 ↓1 ⚠1")
            val summary = buildList {
                // Zero counts are left out. With all four at zero, the summary is "Up to date".
                if (result.uploaded > 0) add("↑${result.uploaded}")
                if (result.downloaded > 0) add("↓${result.downloaded}")
                if (result.deleted > 0) add("🗑${result.deleted}")
                if (result.conflicts > 0) add("⚠${result.conflicts}")
            }.let { if (it.isEmpty()) "Up to date" else it.joinToString(" ") }

            if (!silent) {
                when {
                    // Here only notifyOnComplete decides, because a run with an error was thrown
                    // above and never reaches this point.
                    result.error == null && pairEntity.notifyOnComplete -> {
                        // Build an expanded message (one line per active field)
                        val lines = buildList {
                            if (result.uploaded > 0)
                                // Counts are pluralised simply: 1 gives "file" and 2 gives
                                // "files".
                                add("↑ Uploaded: ${result.uploaded} file${if (result.uploaded == 1) "" else "s"}")
                            if (result.downloaded > 0)
                                add("↓ Downloaded: ${result.downloaded} file${if (result.downloaded == 1) "" else "s"}")
                            if (result.deleted > 0)
                                add("🗑 Deleted: ${result.deleted} file${if (result.deleted == 1) "" else "s"}")
                            if (result.conflicts > 0)
                                add("⚠ ${result.conflicts} conflict${if (result.conflicts == 1) "" else "s"}")
                        }
                        val expandedText = if (lines.isEmpty()) "Up to date — nothing to sync" else lines.joinToString("\n")
                        // With 2 uploads and 1 conflict, the collapsed text is "↑ Uploaded: 2
                        // files" and the expanded text shows both lines.
                        notify(
                            pairId.toInt() + RESULT_ID_OFFSET, CHANNEL_COMPLETE,
                            "${pairEntity.name} — Synced",
                            if (lines.isEmpty()) expandedText else lines.first(),
                            NotificationCompat.PRIORITY_LOW,
                            bigText = expandedText
                        )
                    }
                }
            }

            // The summary goes into the output data, where observers of the finished work can read
            // it.
            Result.success(workDataOf(KEY_RESULT_SUMMARY to summary))

        } catch (e: CancellationException) {
            // The work was stopped: no failure to report and nothing to retry.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "SyncWorker failed for pair $pairId")
            // The alert uses the same per-pair id as the success notice, so it replaces any
            // earlier result for this pair. It is posted on every failed attempt, including ones
            // that will be retried.
            if (!silent && pairEntity.notifyOnError) {
                notify(
                    pairId.toInt() + RESULT_ID_OFFSET, CHANNEL_ALERTS,
                    "${pairEntity.name} — Sync failed",
                    e.message ?: "Unknown error",
                    NotificationCompat.PRIORITY_DEFAULT
                )
            }
            // runAttemptCount starts at 0, so attempts 0, 1 and 2 retry and the fourth run fails,
            // giving at most four runs.
            if (runAttemptCount < 3) Result.retry() else Result.failure()
        }
    }

    /**
     * Returns true only when all three schedule conditions hold. Each condition is switched off by
     * its empty setting: non-WEEKLY type, minBatteryPct 0 or a blank SSID.
     */
    private fun conditionsMet(pair: SyncPairEntity): Boolean {
        // The add-pair form's weekday bits: Monday is bit 0, Sunday bit 6.
        val today = 1 shl LocalDate.now().dayOfWeek.ordinal
        // The battery capacity is read as a percentage from 0 to 100.
        val battery = applicationContext.getSystemService(BatteryManager::class.java)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        @Suppress("DEPRECATION") // the SSID comes quoted, e.g. "\"Home\""
        val ssid = applicationContext.getSystemService(WifiManager::class.java)
            .connectionInfo?.ssid?.removeSurrounding("\"")
        // The infix and binds tighter than !=. With a mask of 21 (Mon, Wed, Fri) on a Wednesday,
        // today is 4, and 21 and 4 = 4, so the check passes. A null connection gives a null ssid,
        // which matches only a blank wifiSsid.
        return (pair.scheduleType != ScheduleType.WEEKLY || pair.scheduleWeekdays and today != 0) &&
            (pair.minBatteryPct == 0 || battery >= pair.minBatteryPct) &&
            (pair.wifiSsid.isBlank() || ssid == pair.wifiSsid)
    }

    /**
     * Creates only the channels that are missing, so calling it on every run leaves existing
     * channels as they are.
     */
    private fun ensureChannels() {
        val mgr = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
            as android.app.NotificationManager
        if (mgr.getNotificationChannel(CHANNEL_PROGRESS) == null)
            mgr.createNotificationChannel(
                android.app.NotificationChannel(CHANNEL_PROGRESS, "Sync progress",
                    android.app.NotificationManager.IMPORTANCE_LOW).apply {
                    description = "Shown while a sync is running"
                })
        if (mgr.getNotificationChannel(CHANNEL_COMPLETE) == null)
            mgr.createNotificationChannel(
                android.app.NotificationChannel(CHANNEL_COMPLETE, "Sync complete",
                    android.app.NotificationManager.IMPORTANCE_LOW).apply {
                    description = "Summary after each successful sync"
                })
        if (mgr.getNotificationChannel(CHANNEL_ALERTS) == null)
            mgr.createNotificationChannel(
                android.app.NotificationChannel(CHANNEL_ALERTS, "Sync errors",
                    android.app.NotificationManager.IMPORTANCE_DEFAULT).apply {
                    description = "Alerts for sync failures and conflicts"
                })
    }

    /**
     * Builds the ongoing notification shown while the worker runs in the foreground. Tapping it
     * opens MainActivity.
     */
    private fun buildForegroundInfo(pairName: String, status: String): ForegroundInfo {
        val intent = android.content.Intent(applicationContext, com.lordezo.MainActivity::class.java)
            .apply { flags = android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP }
        // Request code 0 with FLAG_UPDATE_CURRENT means every foreground notification shares one
        // PendingIntent.
        val pendingIntent = android.app.PendingIntent.getActivity(
            applicationContext, 0, intent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_PROGRESS)
            .setContentTitle(pairName)
            .setContentText(status)
            .setSmallIcon(R.drawable.ic_sync)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
        // From Android Q the foreground work declares the data-sync service type; earlier versions
        // take no type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ForegroundInfo(NOTIFICATION_ID, notification,
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        else
            ForegroundInfo(NOTIFICATION_ID, notification)
    }

    /**
     * Fires a one-shot notification.
     * @param bigText optional long-form text shown when the user expands the notification.
     *               If null, only [text] is shown.
     */
    private fun notify(
        id: Int, channelId: String, title: String, text: String, priority: Int,
        bigText: String? = null
    ) {
        val intent = android.content.Intent(applicationContext, com.lordezo.MainActivity::class.java)
            .apply { flags = android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP }
        // The request code is the notification id, so each pair's result notice gets its own
        // PendingIntent.
        val pi = android.app.PendingIntent.getActivity(
            applicationContext, id, intent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )
        val mgr = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
            as android.app.NotificationManager
        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setContentText(text)   // always short — shown collapsed
            .setSmallIcon(R.drawable.ic_sync)
            .setPriority(priority)
            .setContentIntent(pi)
            .setAutoCancel(true)
        // When bigText is provided the user can expand the notification to see all details
        if (bigText != null) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
        }
        // Posting with an id already shown replaces that notification instead of adding another.
        mgr.notify(id, builder.build())
    }
}
