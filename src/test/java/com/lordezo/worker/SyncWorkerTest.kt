/*
 * Runs SyncWorker against a local RcloneServer WebDAV server through the test WorkManager. Each
 * test checks the outcome in the work info, the pair row, the event log and the last notification.
 * pair() stores an account and a pair the way the app's forms would, and runWork() enqueues a
 * request and pushes it past delays and constraints until it finishes. The scheduled test sets
 * battery level and Wi-Fi SSID through Robolectric shadows to see which conditions stop a
 * scheduled run. One test builds the worker directly so it can cancel it mid-run.
 */
package com.lordezo.worker

import android.app.Notification
import android.app.NotificationManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.data.security.CredentialStore
import com.lordezo.di.AppModule
import com.lordezo.domain.model.ProviderType
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncStatus
import com.lordezo.pairEntity
import com.lordezo.testing.AppHarness
import com.lordezo.testing.RcloneServer
import com.lordezo.testing.RcloneServer.Companion.PASS
import com.lordezo.testing.RcloneServer.Companion.USER
import java.io.File
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

/** SyncWorker run through WorkManager with the app's Hilt worker factory, on a WebDAV account. */
@RunWith(AndroidJUnit4::class)
class SyncWorkerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = AppHarness.start()
    private val wm = WorkManager.getInstance(app)
    private val nm = app.getSystemService(NotificationManager::class.java)

    // as the add-account form saves a WebDAV account, and the add-pair form a pair over it
    private fun pair(url: String, local: File, password: String = PASS, change: (SyncPairEntity) -> SyncPairEntity = { it }) = runBlocking {
        // The repository is built with AppModule's own provider method rather than by hand, so the
        // credentials are stored as the app stores them.
        val repo = AppModule.provideAccountRepository(AppHarness.db.cloudAccountDao(), CredentialStore(app))
        // The password defaults to the server's; any other value makes the server refuse the
        // account.
        val accountId = repo.insert(CloudAccountEntity(displayName = "Dav", email = USER, providerType = ProviderType.WEBDAV,
            credentialJson = "", serverUrl = url, port = null), """{"username":"$USER","password":"$password"}""")
        // change lets a test adjust the pair, such as its schedule, before insert; the pair's id
        // is returned.
        app.syncPairDao.insert(change(pairEntity(localPath = local.path, accountId = accountId)))
    }

    /** Enqueues [request] and, like the device, meets its constraints and backoff delays until it finishes. */
    private fun runWork(request: WorkRequest): WorkInfo {
        // Blocks until WorkManager has accepted the request.
        wm.enqueue(request).result.get()
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        lateinit var info: WorkInfo
        AppHarness.waitFor(30_000) {
            info = wm.getWorkInfoById(request.id).get()!!
            // Checked on every poll, because each retry after a failure goes back to ENQUEUED and
            // would otherwise wait for its backoff.
            if (info.state == WorkInfo.State.ENQUEUED) driver.run { setInitialDelayMet(request.id); setAllConstraintsMet(request.id) }
            info.state.isFinished
        }
        return info
    }

    /**
     * Title and text of the most recently posted notification.
     */
    private fun notificationText(): Pair<String, String> = shadowOf(nm).allNotifications.last().extras
        .let { it.getCharSequence(Notification.EXTRA_TITLE).toString() to it.getCharSequence(Notification.EXTRA_TEXT).toString() }

    @Test fun oneTimeSyncUploadsAndReportsStatusCountsEventsAndNotification() {
        val local = tmp.newFolder("local").apply { File(this, "a.txt").writeText("alpha"); File(this, "b.txt").writeText("beta") }
        val root = tmp.newFolder("dav")
        RcloneServer(root).use { server ->
            val id = pair(server.url, local)
            val info = runWork(SyncWorker.buildOneTimeRequest(id, false, false))
            assertEquals(WorkInfo.State.SUCCEEDED, info.state)
            // Two new files uploaded give the summary ↑2.
            assertEquals("↑2", info.outputData.getString(SyncWorker.KEY_RESULT_SUMMARY))
            // The upload lands under Docs on the server root.
            assertEquals("beta", File(root, "Docs/b.txt").readText())
            val p = runBlocking { app.syncPairDao.getById(id)!! }
            assertEquals(SyncStatus.SUCCESS to 2, p.lastSyncResult to p.lastSyncUploaded)
            // Events are checked at both ends of the list: the start event last and the completion
            // first, so observeRecent lists newest first.
            val events = runBlocking { AppHarness.db.syncEventDao().observeRecent(id).first() }.map { it.eventType }
            assertEquals(SyncEventType.SYNC_STARTED, events.last())
            assertEquals(SyncEventType.SYNC_COMPLETED, events.first())
            // The title joins the pair's name and the outcome; the text counts the uploads.
            assertEquals("Docs — Synced" to "↑ Uploaded: 2 files", notificationText())
        }
    }

    @Test fun failingServerRetriesThenFailsWithNotification() {
        val info: WorkInfo
        val id: Long
        RcloneServer(tmp.newFolder("dav")).use { server -> // refuses the account's password
            id = pair(server.url, tmp.newFolder("local"), password = "wrong")
            info = runWork(SyncWorker.buildOneTimeRequest(id, false, false))
        }
        // After three retries the work gives up as FAILED instead of retrying further.
        assertEquals(WorkInfo.State.FAILED, info.state)
        assertEquals(4, info.runAttemptCount) // the first run and three retries
        // The failure is also recorded on the pair row.
        assertEquals(SyncStatus.FAILED, runBlocking { app.syncPairDao.getById(id)!!.lastSyncResult })
        val failures = runBlocking { AppHarness.db.syncEventDao().observeRecent(id).first() }
            .count { it.eventType == SyncEventType.SYNC_FAILED }
        // Each of the four attempts logs its own failure event.
        assertEquals(4, failures)
        assertEquals("Docs — Sync failed", notificationText().first)
    }

    @Test fun workStoppedMidSyncEndsWithoutFailureNoticeOrRetry() {
        val local = tmp.newFolder("local").apply { File(this, "a.txt").writeText("alpha") }
        RcloneServer(tmp.newFolder("dav")).use { server ->
            val worker = TestListenableWorkerBuilder.from(app, SyncWorker.buildOneTimeRequest(pair(server.url, local), false, false))
                .setWorkerFactory(app.workManagerConfiguration.workerFactory)
                // WorkManager stops the work while its first progress is written
                .setProgressUpdater { _, _, _ -> CallbackToFutureAdapter.getFuture<Void> { it.setCancelled() } }
                .build() as SyncWorker
            // The cancelled progress future makes doWork throw CancellationException instead of
            // returning a result, so WorkManager gets neither a failure nor a retry.
            assertThrows(CancellationException::class.java) { runBlocking { worker.doWork() } }
            // A stopped run posts no failure notification.
            assertTrue(shadowOf(nm).allNotifications.none { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Docs — Sync failed" })
        }
    }

    @Test fun scheduledRunKeepsWeekdaysBatteryAndWifiNetwork() {
        val local = tmp.newFolder("local").apply { File(this, "a.txt").writeText("alpha") }
        val root = tmp.newFolder("dav")
        // Bit for today's weekday with Monday as bit 0, since DayOfWeek ordinals start at Monday;
        // on a Wednesday it is 1 shl 2 = 4.
        val today = 1 shl LocalDate.now().dayOfWeek.ordinal
        // The battery reads 40%, the value the minimums below are set around.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40)
        // The device is on Wi-Fi with SSID Cafe.
        shadowOf(app.getSystemService(WifiManager::class.java))
            .setConnectionInfo(ShadowWifiInfo.newInstance().apply { shadowOf(this).setSSID("Cafe") })
        RcloneServer(root).use { server ->
            fun synced(change: (SyncPairEntity) -> SyncPairEntity): Boolean {
                // Each call makes a new weekly pair at 02:00, runs it as a scheduled run and
                // reports whether it synced. A skipped run still ends SUCCEEDED and is told apart
                // only by lastSyncAt staying null.
                val id = pair(server.url, local) { change(it.copy(scheduleType = ScheduleType.WEEKLY, scheduleDailyTime = "02:00")) }
                assertEquals(WorkInfo.State.SUCCEEDED, runWork(SyncWorker.buildOneTimeRequest(id, false, false, scheduled = true)).state)
                return runBlocking { app.syncPairDao.getById(id)!!.lastSyncAt != null }
            }
            // 127 sets all seven day bits; xor with today clears only today's bit, so today is not
            // a scheduled day.
            assertFalse(synced { it.copy(scheduleWeekdays = 127 xor today) })
            // 40% is below the 50% minimum.
            assertFalse(synced { it.copy(scheduleWeekdays = today, minBatteryPct = 50) })
            // Connected to Cafe while the pair requires Home.
            assertFalse(synced { it.copy(scheduleWeekdays = today, wifiOnly = true, wifiSsid = "Home") })
            // A battery level exactly at the minimum passes, so the limit is inclusive; the
            // matching SSID passes too.
            assertTrue(synced { it.copy(scheduleWeekdays = today, minBatteryPct = 40, wifiOnly = true, wifiSsid = "Cafe") })
            // a run the user starts (sync now) is not held to the schedule's conditions
            val id = pair(server.url, local) { it.copy(scheduleType = ScheduleType.WEEKLY, scheduleWeekdays = 0, minBatteryPct = 90) }
            // An empty weekday mask and a 90% minimum would block a scheduled run on any day.
            runWork(SyncWorker.buildOneTimeRequest(id, false, false))
            assertTrue(runBlocking { app.syncPairDao.getById(id)!!.lastSyncAt != null })
        }
    }
}
