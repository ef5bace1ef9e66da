/*
 * Runs FileWatchService under Robolectric's service controller against pairs with the ON_CHANGE
 * schedule. It reads WorkManager's unique work and the service's notification to see what the
 * service did. One test shows a burst of file writes being merged into a single onchange_ work
 * after a quiet period. The other shows that, on start, a folder changed since its recorded sync
 * state gets a catchup_ work while an unchanged one does not.
 */
package com.lordezo.worker

import android.app.Notification
import android.app.NotificationManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.domain.model.ScheduleType
import com.lordezo.pairEntity
import com.lordezo.testing.AppHarness
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The watcher as a started service; folder events come from Robolectric's FileObserver (inotify). */
@RunWith(AndroidJUnit4::class)
class FileWatchServiceTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = AppHarness.start()
    private val wm = WorkManager.getInstance(app)

    /**
     * Unique work by name; an empty list means nothing was enqueued under it.
     */
    private fun works(name: String) = wm.getWorkInfosForUniqueWork(name).get()
    private fun watchedPair(dir: File) = runBlocking {
        app.syncPairDao.insert(pairEntity(localPath = dir.path).copy(scheduleType = ScheduleType.ON_CHANGE))
    }
    /**
     * Text of the notification with id 1002, or null while it has not been posted.
     */
    private fun notificationText() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(1002)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /**
     * Creates and starts the service, runs the checks, and always destroys it, so its folder
     * watching stops even when an assertion fails.
     */
    private fun watching(block: () -> Unit) {
        val service = Robolectric.buildService(FileWatchService::class.java).create().startCommand(0, 1)
        try { block() } finally { service.destroy() }
    }

    @Test fun burstOfChangesGivesOneSyncAfterTheDebounce() {
        val dir = tmp.newFolder("watched")
        val id = watchedPair(dir)
        watching {
            AppHarness.waitFor { notificationText() == "Watching 1 folder for changes" }
            Thread.sleep(15_500) // events in the first 15 s of watching are left to the catch-up scan
            // Three writes one second apart, which make one burst.
            repeat(3) { File(dir, "f$it.txt").writeText("x"); Thread.sleep(1_000) }
            Thread.sleep(3_000) // 4 s after the last change, 6 s after the first: still waiting
            assertTrue(works("onchange_$id").isEmpty())
            // The work must appear once the quiet period after the last write has passed; up to 15
            // s are allowed.
            AppHarness.waitFor(15_000) { works("onchange_$id").isNotEmpty() }
            AppHarness.waitFor { notificationText() == "Syncing: Docs…" }
            // Three changes produced exactly one sync work.
            assertEquals(1, works("onchange_$id").size)
            // The burst came after the first 15 s of watching, so it made no catch-up work as
            // well.
            assertTrue(works("catchup_$id").isEmpty())
        }
    }

    @Test fun catchUpScanFindsChangesMadeWhileNotWatching() {
        // Both folders start with the same a.txt; only the changed one later gets an extra file.
        val (same, changed) = listOf("same", "changed").map { tmp.newFolder(it).apply { File(this, "a.txt").writeText("a") } }
        val (sameId, changedId) = listOf(same, changed).map { dir ->
            watchedPair(dir).also { id ->
                val t = Instant.ofEpochMilli(File(dir, "a.txt").lastModified())
                // A state row holding a.txt's own modification time makes the folder look already
                // synced.
                runBlocking { AppHarness.db.syncFileStateDao().upsert(SyncFileStateEntity(id, "a.txt", t, 1, null, t, 1, null, t, null)) }
            }
        }
        // Written after the state was recorded and before the service starts, so only the catch-up
        // scan can notice it.
        File(changed, "b.txt").writeText("made while not watching")
        watching {
            AppHarness.waitFor { works("catchup_$changedId").isNotEmpty() }
            // Gives the scan time to reach the unchanged folder as well before checking that it
            // made no work there.
            Thread.sleep(1_000)
            assertTrue(works("catchup_$sameId").isEmpty())
            // Both ON_CHANGE pairs are watched, so the count in the notification is 2.
            assertEquals("Watching 2 folders for changes", notificationText())
        }
    }
}
