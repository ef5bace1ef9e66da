package com.lordezo.worker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.FileObserver
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.DocumentsContract
import androidx.core.app.NotificationCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lordezo.MainActivity
import com.lordezo.R
import com.lordezo.data.db.SyncFileStateDao
import com.lordezo.data.db.SyncPairDao
import com.lordezo.data.db.entities.toDomain
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.sync.LocalAccessor
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Persistent foreground service that watches local folders for changes
 * and triggers one-shot syncs after a debounce delay.
 *
 * ## Debounce and sync watchdog
 * Each change event resets a 5-second debounce timer. When it fires, the service
 * checks whether a sync cooldown is active. If not:
 *   1. Sets the cooldown to now + 120 s (protects against WorkManager start latency)
 *   2. Enqueues a sync
 *   3. Watches the Work object to completion
 *   4. Then sets the final 60 s settle cooldown — only after sync is actually done
 *
 * ## ContentObserver fallback
 * For SAF URIs that can't be converted to real paths, a ContentObserver is registered
 * instead of FileObserver. It reports events like any other watcher — no special casing
 * in onChangeDetected.
 *
 * ## SyncMonitor
 * Flow-watches the Work state and extends/shortens the cooldown to match actual
 * sync duration rather than relying solely on fixed timers.
 */
@AndroidEntryPoint(Service::class)
class FileWatchService : Hilt_FileWatchService() {

    @Inject lateinit var syncPairDao: SyncPairDao
    @Inject lateinit var fileStateDao: SyncFileStateDao

    /**
     * SupervisorJob keeps one failing debounce, monitor or catch-up coroutine from cancelling the
     * others. The scope is cancelled only in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Serialises refresh, so overlapping onStartCommand calls cannot interleave clearing and
     * rebuilding the maps.
     */
    private val refreshMutex = Mutex()

    // Observer threads, the main thread and the IO pool all reach these maps.
    private val fileObservers = ConcurrentHashMap<Long, MutableList<FileObserver>>()
    private val contentObservers = ConcurrentHashMap<Long, ContentObserver>()
    private val debounceJobs = ConcurrentHashMap<Long, Job>()
    private val syncMonitorJobs = ConcurrentHashMap<Long, Job>()

    // Maps pairId to the wall-clock time until which we suppress sync.
    private val syncCooldownUntil = ConcurrentHashMap<Long, Long>()

    companion object {
        const val CHANNEL_WATCH = "sync_watching"
        private const val NOTIFICATION_ID = 1002

        // Create, delete, modify and move events on each watched directory.
        private const val MASK = FileObserver.CREATE or FileObserver.DELETE or FileObserver.MODIFY or
            FileObserver.MOVED_FROM or FileObserver.MOVED_TO

        fun start(context: Context) {
            context.startForegroundService(Intent(context, FileWatchService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, FileWatchService::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()
        ensureChannel()
        // A service started with startForegroundService must call startForeground promptly. A
        // count of 0 shows "Starting file watcher…" until refresh finishes.
        startForeground(NOTIFICATION_ID, buildNotification(0))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Scope lives for the lifetime of the Service — never cancelled in onStartCommand,
        // only in onDestroy. Each call just launches a refresh coroutine on the existing scope.
        scope.launch { refresh() }
        // START_STICKY lets the system recreate the service, possibly with a null intent. Every
        // start only triggers a refresh.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // The scope is cancelled first, so no further callbacks start work, and a refresh still
        // registering watchers sees it and drops what it added after this clear.
        scope.cancel()
        clearWatchers()
        super.onDestroy()
    }

    // ─── Refresh ──────────────────────────────────────────────────────────────

    private suspend fun refresh() = refreshMutex.withLock {
        // This also clears cooldowns, debounces and monitors, so every refresh rebuilds all
        // per-pair state from the enabled pairs.
        clearWatchers()
        val pairs = syncPairDao.getEnabled()
            .filter { it.scheduleType == ScheduleType.ON_CHANGE }

        for (pair in pairs) {
            val pairId = pair.id
            val localPath = pair.localPath

            if (localPath.startsWith("content://")) {
                val realPath = safTreeUriToRealPath(localPath)
                if (realPath != null) {
                    watchPath(realPath, pairId, pair.wifiOnly, pair.chargingOnly)
                } else {
                    // Can't resolve to a real path — use ContentObserver as a fallback.
                    // It is kept in contentObservers and reports changes through
                    // onChangeDetected just like FileObserver.
                    val observer = object : ContentObserver(mainHandler) {
                        // Both overloads are overridden, so a dispatch through either one calls
                        // onChangeDetected once.
                        override fun onChange(selfChange: Boolean) = onChangeDetected(pairId, pair.wifiOnly, pair.chargingOnly)
                        override fun onChange(selfChange: Boolean, uri: Uri?) = onChangeDetected(pairId, pair.wifiOnly, pair.chargingOnly)
                    }
                    // With notifyForDescendants set to true, changes to documents under the tree
                    // are reported as well.
                    contentResolver.registerContentObserver(Uri.parse(localPath), true, observer)
                    contentObservers[pairId] = observer
                    Timber.d("FileWatchService: watching SAF URI (ContentObserver fallback) for pair $pairId")
                }
            } else {
                watchPath(localPath, pairId, pair.wifiOnly, pair.chargingOnly)
            }
        }

        // onDestroy ran meanwhile: the watchers added since its clear go too.
        if (!scope.isActive) return@withLock clearWatchers()

        // This counts watched pairs, not directories. Pairs whose path does not exist are not
        // counted, and a total of 0 stops the service.
        val count = fileObservers.keys.size + contentObservers.size
        updateNotification(count)
        if (count == 0) {
            Timber.d("FileWatchService: no ON_CHANGE pairs, stopping")
            stopSelf()
        }
    }

    /**
     * Attempts to convert a SAF tree URI to the corresponding real filesystem path.
     * Returns null if the URI doesn't map to primary external storage or can't be resolved.
     */
    private fun safTreeUriToRealPath(uriString: String): String? {
        return try {
            // Throws for a URI that is not a tree URI; this is caught below and returns null,
            // which selects the ContentObserver fallback. Example: "primary:DCIM/Camera" maps to
            // "/storage/emulated/0/DCIM/Camera". Any other volume id returns null.
            val docId = DocumentsContract.getTreeDocumentId(Uri.parse(uriString))
            // Typical format: "primary:relative/path" for /storage/emulated/0
            if (docId.startsWith("primary:")) {
                "/storage/emulated/0/" + docId.removePrefix("primary:")
            } else null
        } catch (e: Exception) {
            Timber.w("FileWatchService: could not resolve SAF URI to real path: $e")
            null
        }
    }

    private fun watchPath(path: String, pairId: Long, wifiOnly: Boolean, chargingOnly: Boolean) {
        val file = File(path)
        if (!file.exists()) {
            Timber.w("FileWatchService: path does not exist for pair $pairId: $path")
            return
        }
        // The entry is created before recursing, so the pair is counted in the notification even
        // if no observer is added.
        fileObservers[pairId] = CopyOnWriteArrayList()
        // Events in the first 15 s after watching starts are suppressed; the catch-up scan
        // launched below is what picks up changes made while the pair was not watched.
        syncCooldownUntil[pairId] = System.currentTimeMillis() + 15_000L
        watchDirRecursive(file, pairId, wifiOnly, chargingOnly)
        Timber.d("FileWatchService: watching pair $pairId at $path (${fileObservers[pairId]?.size} dirs)")

        // Watch the Work state for this pair so we can extend/shorten cooldown
        // to match actual sync duration rather than relying on fixed timers alone.
        startSyncMonitor(pairId)

        // Catchup: if files changed while they weren't being watched,
        // schedule an immediate sync. One-time scan — not the periodic watchdog.
        scope.launch {
            catchupScan(pairId, file, wifiOnly, chargingOnly)
        }
    }

    /**
     * Observes the WorkInfo for the given pair's worker tag and sets the sync cooldown
     * to cover the actual sync duration. Once the worker finishes, gives a 60 s settle
     * window before resuming watchdog evaluation.
     */
    private fun startSyncMonitor(pairId: Long) {
        // Replaces any earlier monitor for the pair, so only one collector writes its cooldown.
        syncMonitorJobs[pairId]?.cancel()
        syncMonitorJobs[pairId] = scope.launch {
            var wasSyncing = false
            // Treat both ENQUEUED and RUNNING as active so the cooldown holds
            // before the worker actually starts — not just during execution.
            WorkManager.getInstance(applicationContext)
                .getWorkInfosByTagFlow("sync_$pairId")
                .collect { workInfos ->
                    val active = workInfos.any {
                        // Matches every work item tagged for the pair, whichever unique name it
                        // was enqueued under.
                        it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED
                    }
                    if (active) {
                        // Sync queued or running — suppress watchdog until it's truly done.
                        Timber.d("FileWatchService: sync active for pair $pairId — cooldown extended")
                        // Refreshed on every emission while any tagged work is enqueued or
                        // running, so the cooldown always reaches 120 s past the latest WorkInfo
                        // update. The wasSyncing flag makes the 60 s settle apply only on the
                        // active-to-inactive transition, not on the first empty emission.
                        syncCooldownUntil[pairId] = System.currentTimeMillis() + 120_000L
                        wasSyncing = true
                    } else if (wasSyncing) {
                        // Worker just finished — give it a 60 s settle window.
                        Timber.d("FileWatchService: sync finished for pair $pairId — 60s settle cooldown")
                        syncCooldownUntil[pairId] = System.currentTimeMillis() + 60_000L
                        wasSyncing = false
                    }
                }
        }
    }

    // ─── FileObserver helpers ─────────────────────────────────────────────────

    private fun watchDirRecursive(dir: File, pairId: Long, wifiOnly: Boolean, chargingOnly: Boolean) {
        if (!dir.isDirectory) return

        val observer: FileObserver
        // Q and later take a File; the path-string constructor is the only option below Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            observer = object : FileObserver(dir, MASK) {
                override fun onEvent(event: Int, path: String?) {
                    // A FileObserver covers a single directory, so each newly created subdirectory
                    // gets its own observer, including every directory below it.
                    if ((event and FileObserver.CREATE) != 0 && path != null) {
                        val child = File(dir, path)
                        if (child.isDirectory) watchDirRecursive(child, pairId, wifiOnly, chargingOnly)
                    }
                    onChangeDetected(pairId, wifiOnly, chargingOnly)
                }
            }
        } else {
            @Suppress("DEPRECATION")
            observer = object : FileObserver(dir.absolutePath, MASK) {
                override fun onEvent(event: Int, path: String?) {
                    if ((event and FileObserver.CREATE) != 0 && path != null) {
                        val child = File(dir, path)
                        if (child.isDirectory) watchDirRecursive(child, pairId, wifiOnly, chargingOnly)
                    }
                    onChangeDetected(pairId, wifiOnly, chargingOnly)
                }
            }
        }

        observer.startWatching()
        fileObservers.getOrPut(pairId) { CopyOnWriteArrayList() }.add(observer)
        // listFiles returns null for an unreadable directory; that subtree is skipped.
        dir.listFiles()?.filter { it.isDirectory }?.forEach { child ->
            watchDirRecursive(child, pairId, wifiOnly, chargingOnly)
        }
    }

    /**
     * Compares current local files against the Room state table.
     * If any file is new, changed, or missing, schedules an immediate sync.
     * Runs whenever a path starts being watched — not the periodic watchdog.
     */
    private suspend fun catchupScan(pairId: Long, dir: File, wifiOnly: Boolean, chargingOnly: Boolean) {
        val knownStates = fileStateDao.getForPair(pairId)
        // A pair with no stored file states has never synced, so there is nothing to compare and
        // no catch-up is scheduled.
        if (knownStates.isEmpty()) return // never synced

        val knownByPath = knownStates.associateBy { it.relativePath }

        val pairEntity = syncPairDao.getById(pairId) ?: return
        val pair = pairEntity.toDomain()
        val accessor = if (pair.localPath.startsWith("content://")) {
            LocalAccessor.Saf(Uri.parse(pair.localPath), contentResolver)
        } else {
            LocalAccessor.JavaFile(dir)
        }

        val localFiles = accessor.walkFiles(pair)
        val hasNewOrChanged = localFiles.any { (relPath, localFile) ->
            val state = knownByPath[relPath]
            // A path with no stored state counts as new. A stored state without localModifiedAt
            // never counts as changed.
            if (state == null) true
            else {
                val stateLastModified = state.localModifiedAt?.epochSecond
                // The comparison is at whole-second precision. For example, lastModifiedMs
                // 12_345_678 gives 12_345, which matches an epochSecond of 12_345.
                stateLastModified != null && stateLastModified != localFile.lastModifiedMs / 1000
            }
        }
        // A known path that the walk no longer returns counts as deleted.
        val hasDeleted = knownByPath.keys.any { it !in localFiles }

        if (hasNewOrChanged || hasDeleted) {
            Timber.d("FileWatchService: catchup detected changes for pair $pairId, scheduling sync")
            // Drops any pending debounced sync, so the catch-up request is not followed by a
            // second change-triggered one.
            debounceJobs[pairId]?.cancel()
            debounceJobs.remove(pairId)
            // Same pessimistic cooldown as a change-triggered sync — worker is about to start.
            syncCooldownUntil[pairId] = System.currentTimeMillis() + 120_000L
            val request = SyncWorker.buildOneTimeRequest(
                pairId = pairId,
                wifiOnly = wifiOnly,
                chargingOnly = chargingOnly,
                scheduled = true,
            )
            // With KEEP, unfinished work already queued under this unique name stays in place and
            // the new request is not added, so the name's work is what is watched.
            WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                "catchup_$pairId",
                ExistingWorkPolicy.KEEP,
                request,
            )
            // Watch the actual work to completion, then set a short settle cooldown
            // before resuming the change watchdog.
            scope.launch {
                try {
                    WorkManager.getInstance(applicationContext)
                        .getWorkInfosForUniqueWorkFlow("catchup_$pairId")
                        .first { infos -> infos.all { it.state.isFinished } }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Fall through to the settle cooldown.
                }
                syncCooldownUntil[pairId] = System.currentTimeMillis() + 60_000L
            }
        }
    }

    private fun onChangeDetected(pairId: Long, wifiOnly: Boolean, chargingOnly: Boolean) {
        // Ignore the event while the pair's sync cooldown is active.
        val now = System.currentTimeMillis()
        // Events during a cooldown are dropped, not deferred. A change made inside the window is
        // only seen through a later event or a catch-up scan.
        if (now < (syncCooldownUntil[pairId] ?: 0L)) {
            Timber.d("FileWatchService: suppressing change event for pair $pairId (sync cooldown)")
            return
        }

        // Each event restarts the 5 s timer, so a burst collapses into one sync. For example,
        // events at 0, 2 and 4 s lead to a single enqueue at about 9 s.
        debounceJobs[pairId]?.cancel()
        debounceJobs[pairId] = scope.launch {
            delay(5_000L)

            // Re-check cooldown after debounce — it may have been set while we were waiting.
            val now = System.currentTimeMillis()
            // The cooldown can be set while the delay runs, by the sync monitor or a catch-up
            // scan, so it is checked again before enqueueing.
            if (now < (syncCooldownUntil[pairId] ?: 0L)) {
                Timber.d("FileWatchService: debounce fired but cooldown active for pair $pairId, skipping")
                return@launch
            }

            val pairEntity = syncPairDao.getById(pairId) ?: return@launch
            // A pair disabled after watching began is skipped here, although its observers remain
            // until the next refresh.
            if (!pairEntity.isEnabled) return@launch

            Timber.d("FileWatchService: triggering sync for pair $pairId after debounce")
            // Set a pessimistic cooldown now; the SyncMonitor will adjust it once
            // WorkInfo confirms the worker is enqueued/running.
            syncCooldownUntil[pairId] = System.currentTimeMillis() + 120_000L
            val request = SyncWorker.buildOneTimeRequest(
                pairId = pairId,
                wifiOnly = wifiOnly,
                chargingOnly = chargingOnly,
                scheduled = true,
            )
            // Uses a unique name separate from the catch-up work. KEEP leaves an unfinished
            // "onchange" request in place, so the name's work is what is watched.
            WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                "onchange_$pairId",
                ExistingWorkPolicy.KEEP,
                request,
            )

            // Show "Syncing…" in the persistent notification while the work runs.
            updateNotificationDynamic("Syncing: ${pairEntity.name}…")

            // Wait for the actual Work to finish, then shorten the cooldown and restore
            // the watching notification. first{} suspends until the condition is true
            // rather than busy-polling.
            scope.launch {
                try {
                    val finishedInfo = WorkManager.getInstance(applicationContext)
                        .getWorkInfosForUniqueWorkFlow("onchange_$pairId")
                        .first { infos -> infos.all { it.state.isFinished } }
                        .lastOrNull()
                    // Worker done — set a short settle window so the change watchdog
                    // doesn't immediately re-trigger from the files we just wrote.
                    syncCooldownUntil[pairId] = System.currentTimeMillis() + 60_000L
                    // Reads the "result_summary" key from the worker's output data. The key is
                    // absent if the worker did not set it.
                    val summary = finishedInfo?.outputData?.getString(SyncWorker.KEY_RESULT_SUMMARY)
                    val n = fileObservers.keys.size + contentObservers.size
                    val watchingText = "Watching $n folder${if (n != 1) "s" else ""}"
                    if (finishedInfo?.state == WorkInfo.State.SUCCEEDED && summary != null) {
                        updateNotificationDynamic("${pairEntity.name}: $summary — $watchingText")
                    } else {
                        updateNotificationDynamic(watchingText)
                    }
                    // Leave summary visible for 12s then revert to plain watching text.
                    delay(12_000L)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Fall back to simple cooldown.
                    syncCooldownUntil[pairId] = System.currentTimeMillis() + 60_000L
                }
                // A null text makes buildNotification fall back to the folder-count text. This
                // runs after the 12 s summary display and also after a failure.
                updateNotificationDynamic(null)
            }
        }
    }

    private fun clearWatchers() {
        fileObservers.values.flatten().forEach { it.stopWatching() }
        fileObservers.clear()
        contentObservers.values.forEach { contentResolver.unregisterContentObserver(it) }
        contentObservers.clear()
        debounceJobs.values.forEach { it.cancel() }
        debounceJobs.clear()
        syncMonitorJobs.values.forEach { it.cancel() }
        syncMonitorJobs.clear()
        syncCooldownUntil.clear()
    }

    private fun updateNotificationDynamic(text: String?) {
        // n is the number of watched pairs, the same count refresh uses.
        val n = fileObservers.keys.size + contentObservers.size
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, buildNotification(n, text))
    }

    // ─── Notification ─────────────────────────────────────────────────────────

    private fun ensureChannel() {
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel that already exists has no effect, but the check avoids rebuilding it
        // on every create.
        if (manager.getNotificationChannel(CHANNEL_WATCH) == null) {
            val channel = NotificationChannel(
                CHANNEL_WATCH,
                "File watching",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = "Background service watching folders for changes"
                setShowBadge(false)
            }
            manager.createNotificationChannel(channel)
        }
    }

    private fun buildNotification(
        folderCount: Int,
        statusText: String? = null,
    ): Notification {
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).apply {
                // SINGLE_TOP reuses MainActivity if it is already at the top instead of stacking a
                // new copy.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val text = statusText ?: if (folderCount > 0) {
            "Watching $folderCount folder${if (folderCount != 1) "s" else ""} for changes"
        } else {
            "Starting file watcher…"
        }
        return NotificationCompat.Builder(this, CHANNEL_WATCH)
            .setContentTitle("SyncFlow")
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_sync)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .build()
    }

    private fun updateNotification(folderCount: Int) {
        getSystemService(NotificationManager::class.java)
            .notify(NOTIFICATION_ID, buildNotification(folderCount))
    }
}
