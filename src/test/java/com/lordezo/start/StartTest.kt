/*
 * Checks app startup and navigation through AppHarness. One test adds sync pairs, re-runs the
 * application's onCreate and watches which service gets started. The other seeds a pair and a
 * conflict in the app's database, launches the main activity and walks its screens by clicking
 * visible text.
 */
package com.lordezo.start

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.data.db.entities.SyncConflictEntity
import com.lordezo.domain.model.ScheduleType
import com.lordezo.pairEntity
import com.lordezo.testing.AppHarness
import com.lordezo.worker.FileWatchService
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun appStartCreatesChannelsAndStartsWatcherOnlyForEnabledOnChangePairs() {
        val app = AppHarness.start()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Startup registers exactly these four notification channels.
        assertEquals(setOf("sync_progress", "sync_complete", "sync_alerts", "sync_watching"),
            nm.notificationChannels.map { it.id }.toSet())
        // With no pairs, no service is started.
        assertNull(shadowOf(app).nextStartedService)

        runBlocking {
            // A disabled ON_CHANGE pair and an INTERVAL pair; neither may start the watcher.
            app.syncPairDao.insert(pairEntity(name = "off").copy(scheduleType = ScheduleType.ON_CHANGE, isEnabled = false))
            app.syncPairDao.insert(pairEntity(name = "timed").copy(scheduleType = ScheduleType.INTERVAL))
        }
        // onCreate is called again by hand so startup sees the new rows.
        app.onCreate()
        // A check that nothing started can't wait on a condition, so it waits a fixed 300 ms
        // first.
        Thread.sleep(300)
        assertNull(shadowOf(app).nextStartedService)

        runBlocking { app.syncPairDao.insert(pairEntity(name = "watched").copy(scheduleType = ScheduleType.ON_CHANGE)) }
        // The enabled ON_CHANGE pair now starts FileWatchService.
        app.onCreate()
        // peek leaves the intent queued so the next line can take it.
        AppHarness.waitFor { shadowOf(app).peekNextStartedService() != null }
        assertEquals(FileWatchService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test fun navigatesToEveryDestinationAndBack() {
        AppHarness.start()
        runBlocking {
            // The id ties the conflict row to the Photos pair.
            val id = AppHarness.app.syncPairDao.insert(pairEntity(name = "Photos"))
            val t = Instant.now()
            AppHarness.db.syncConflictDao().insert(SyncConflictEntity(syncPairId = id, relativePath = "clash.txt",
                localModifiedAt = t, localSizeBytes = 1, remoteModifiedAt = t, remoteSizeBytes = 2, resolution = null, detectedAt = t))
        }
        AppHarness.launch()
        // Matches substrings, so the text also counts inside a longer line.
        fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        fun go(click: String, expect: String) {
            // A target that is not in the tree yet is first scrolled into the first scrollable
            // container.
            if (!shows(click)) compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(click))
            compose.onAllNodesWithText(click)[0].performClick()
            // Each click must bring up its expected text within 5 s.
            compose.waitUntil(5_000) { shows(expect) }
        }
        go("Files", "Device")
        go("Log", "Sync log")
        go("Settings", "Biometric app lock")
        go("Add account", "WebDAV")
        Espresso.pressBack()
        go("Home", "Photos")
        go("Photos", "/Docs")
        go("1 unresolved conflict", "clash.txt")
        Espresso.pressBack()
        // Back from the conflict list shows the pair screen with its conflict count again.
        compose.waitUntil(5_000) { shows("1 unresolved conflict") }
    }
}
