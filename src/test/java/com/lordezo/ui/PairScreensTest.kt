/*
 * Tests the Home, pair detail and conflict screens end to end. Each test seeds pairs, events or
 * conflicts straight into the database, launches MainActivity and acts through visible text and
 * content descriptions. The first test syncs against a real rclone WebDAV server and checks files
 * on both sides plus the WorkManager entries the buttons create. The others check database rows
 * after each action. The harness starts lazily on first use of app, and the text helpers wait up
 * to 5 seconds.
 */
package com.lordezo.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncConflictEntity
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.data.repository.AccountRepository
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.ConflictResolution
import com.lordezo.domain.model.ProviderType
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncStatus
import com.lordezo.pairEntity
import com.lordezo.testing.AppHarness
import com.lordezo.testing.RcloneServer
import com.lordezo.worker.FileWatchService
import java.io.File
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home, pair detail and conflicts, driven as a user through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class PairScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    private val app by lazy { AppHarness.start() }
    private fun pair(id: Long) = runBlocking { app.syncPairDao.getById(id) }
    /**
     * Substring matching, so "Conflicts (4)" or "3 up" is found inside a longer label.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun await(text: String) = compose.waitUntil(5_000) { shows(text) }
    /**
     * Waits with substring matching but clicks the first node whose text matches exactly, so it
     * throws if the text appears only inside a longer label.
     */
    private fun click(text: String) { await(text); compose.onAllNodesWithText(text)[0].performClick() }
    private fun tap(description: String) = compose.onNodeWithContentDescription(description).performClick()

    @Test fun homeSyncsNowTogglesEnabledAndPauses() {
        // The phone holds notes.txt and the server holds Docs/report.txt, so a two-way run must
        // move one file each way.
        val local = tmp.newFolder("phone").apply { File(this, "notes.txt").writeText("from the phone") }
        val served = tmp.newFolder("served").apply { File(this, "Docs").mkdirs(); File(this, "Docs/report.txt").writeText("from the cloud") }
        RcloneServer(served).use { server ->
            val id = runBlocking {
                val account = AccountRepository(AppHarness.db.cloudAccountDao(), CredentialStore(app)).insert(
                    CloudAccountEntity(displayName = "dav", email = null, providerType = ProviderType.WEBDAV,
                        credentialJson = "", serverUrl = server.url, port = null),
                    """{"username":"${RcloneServer.USER}","password":"${RcloneServer.PASS}"}""",
                )
                // INTERVAL schedule, so resuming the pair later enqueues periodic unique work that
                // the test can inspect.
                app.syncPairDao.insert(pairEntity(localPath = local.path, accountId = account).copy(scheduleType = ScheduleType.INTERVAL))
            }
            AppHarness.launch()
            await("Idle")
            click("Sync Now")
            // The device is online: the test driver lets the queued work's network constraint pass.
            val wm = WorkManager.getInstance(app)
            // A pair's queued runs carry the tag sync_<id>, so every run Sync Now queued for this
            // pair is released.
            wm.getWorkInfosByTag("sync_$id").get().forEach { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) }
            AppHarness.waitFor { pair(id)!!.lastSyncResult == SyncStatus.SUCCESS }
            await("Success")
            // The remote file arrives at the local root and the local file lands under Docs on the
            // server, so the pair maps the local folder to the server's Docs folder.
            assertEquals("from the cloud", File(local, "report.txt").readText())
            assertEquals("from the phone", File(served, "Docs/notes.txt").readText())

            tap("Pause sync")
            await("Disabled")
            tap("Resume sync")
            fun periodic() = wm.getWorkInfosForUniqueWork("periodic_$id").get().map { it.state }
            AppHarness.waitFor { pair(id)!!.isEnabled && periodic().isNotEmpty() }
            // Resume must leave exactly one periodic entry for the pair, and it must be enqueued.
            assertEquals(listOf(WorkInfo.State.ENQUEUED), periodic())

            // While a run is going, Pause cancels the pair's work and marks it paused.
            runBlocking { app.syncPairDao.updateStatus(id, SyncStatus.SYNCING) }
            await("Syncing")
            click("Pause")
            await("Paused")
            assertEquals(listOf(WorkInfo.State.CANCELLED), periodic())
        }
    }

    @Test fun pairDetailShowsRunAndEventsTogglesEditsAndDeletes() {
        val dao = app.syncPairDao
        val id = runBlocking {
            // The counts 3 and 1 and the 2048 bytes recorded here show on screen as "3 up", "1
            // down" and "2.0 KB" (2048 / 1024).
            dao.insert(pairEntity(name = "Photos", remotePath = "/Photos")).also { id ->
                dao.updateSyncResult(id, Instant.now(), SyncStatus.SUCCESS, 0, 3, 1, 0, 2048)
                AppHarness.db.syncEventDao().insert(SyncEventEntity(syncPairId = id, occurredAt = Instant.now(),
                    eventType = SyncEventType.FILE_UPLOADED, filePath = "beach.jpg", message = null, bytesTransferred = 2048))
            }
        }
        AppHarness.launch()
        click("Photos")
        await("Synced")
        // assertEquals gets the expected label as its message, so a failure names the missing
        // text.
        listOf("3 up", "1 down", "2.0 KB", "/Photos", "TWO_WAY", "MANUAL", "FILE UPLOADED", "beach.jpg").forEach { assertEquals(it, true, shows(it)) }
        assertFalse(shows("unresolved conflict"))

        // A failed run: its message comes from the run's SYNC_FAILED event.
        runBlocking {
            dao.updateSyncResult(id, Instant.now(), SyncStatus.FAILED, 0, 0, 0, 0, 0)
            AppHarness.db.syncEventDao().insert(SyncEventEntity(syncPairId = id, occurredAt = Instant.now(),
                eventType = SyncEventType.SYNC_FAILED, filePath = null, message = "Host unreachable", bytesTransferred = 0))
        }
        // Waits for the FAILED result to reach the screen before its message is checked.
        await("Last Error")
        assertEquals(true, shows("Host unreachable"))

        tap("Pause sync")
        AppHarness.waitFor { !pair(id)!!.isEnabled }
        // Turned on again, a "When files change" pair is watched again, as from Home
        runBlocking { dao.update(pair(id)!!.copy(scheduleType = ScheduleType.ON_CHANGE)) }
        await("ON_CHANGE")
        tap("Resume sync")
        // Resuming an ON_CHANGE pair starts FileWatchService; peeking leaves the intent on
        // Robolectric's started-service queue.
        AppHarness.waitFor { shadowOf(app).peekNextStartedService()?.component?.className == FileWatchService::class.java.name }

        tap("Delete")
        // The Delete icon first opens a confirmation dialog titled Delete Sync Pair, and the text
        // button inside it confirms.
        await("Delete Sync Pair")
        click("Delete")
        AppHarness.waitFor { pair(id) == null }
        // After deletion the app leaves the detail screen for Home, where Photos is no longer
        // listed.
        await("Add Sync Pair")
        assertFalse(shows("Photos"))
    }

    @Test fun conflictsResolveOneByOneAndAllAtOnce() {
        val conflicts = AppHarness.db.syncConflictDao()
        val id = runBlocking {
            app.syncPairDao.insert(pairEntity(name = "Music")).also { id ->
                val t = Instant.now()
                // detectedAt grows by one second per index, so d.mp3 (i = 3) is latest; sizes run
                // from 1000 to 1003 bytes locally and from 2000 to 2003 remotely.
                listOf("a.mp3", "b.mp3", "c.mp3", "d.mp3").forEachIndexed { i, path ->
                    conflicts.insert(SyncConflictEntity(syncPairId = id, relativePath = path, localModifiedAt = t, localSizeBytes = 1000L + i,
                        remoteModifiedAt = t, remoteSizeBytes = 2000L + i, resolution = null, detectedAt = t.plusSeconds(i.toLong())))
                }
            }
        }
        // Maps each path to its stored resolution, read once from the DAO's flow; the conflicts
        // were inserted with a null resolution.
        fun resolutions() = runBlocking { conflicts.observeAll(id).first() }.associate { it.relativePath to it.resolution }
        AppHarness.launch()
        click("Music")
        click("4 unresolved conflicts")
        await("Conflicts (4)")
        assertEquals(true, shows("d.mp3"))
        // Sizes use 1000-byte units here: 1003 bytes shows as "1.0 kB" and 2003 as "2.0 kB".
        assertEquals(true, shows("1.0 kB") && shows("2.0 kB"))

        // Newest first: d.mp3 is the first card, then c.mp3.
        click("Keep Local")
        await("Conflicts (3)")
        click("Keep Remote")
        await("Conflicts (2)")
        click("Keep Both")
        await("Conflicts (1)")
        tap("Menu")
        // The menu's bulk action resolves whatever is left, here only a.mp3, as keep-remote.
        click("Keep all remote")
        await("Conflicts (0)")
        assertEquals(mapOf("d.mp3" to ConflictResolution.KEEP_LOCAL, "c.mp3" to ConflictResolution.KEEP_REMOTE,
            "b.mp3" to ConflictResolution.KEEP_BOTH, "a.mp3" to ConflictResolution.KEEP_REMOTE), resolutions())

        tap("Back")
        await("Recent Events")
        // With every conflict resolved, the detail screen drops its unresolved-conflict notice.
        assertFalse(shows("unresolved conflict"))
    }
}
