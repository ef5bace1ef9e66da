/*
 * Checks that a boot-completed broadcast reschedules periodic work only for enabled pairs with a
 * time-based schedule, and that it starts FileWatchService. Six pairs are inserted and the
 * broadcast is sent. After both the three unique periodic works and the started service have
 * appeared, each pair's period and its delay to the next run are read from WorkManager and
 * checked.
 */
package com.lordezo.worker

import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.lordezo.domain.model.ScheduleType
import com.lordezo.pairEntity
import com.lordezo.testing.AppHarness
import java.time.LocalTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BootReceiverTest {
    @Test fun bootReschedulesEnabledPairsAtTheirTimesAndStartsTheWatcher() {
        val app = AppHarness.start()
        // Formats a time as 24-hour HH:mm, the form stored in scheduleDailyTime; seconds are
        // dropped.
        fun hhmm(t: LocalTime) = "%02d:%02d".format(t.hour, t.minute)
        val now = LocalTime.now()
        // Only the first three pairs, with interval, daily and weekly schedules, should get work;
        // the disabled, manual and on-change pairs must not.
        val ids = runBlocking {
            listOf(
                pairEntity(name = "every 5").copy(scheduleType = ScheduleType.INTERVAL, scheduleIntervalMinutes = 5),
                pairEntity(name = "daily").copy(scheduleType = ScheduleType.DAILY, scheduleDailyTime = hhmm(now.plusHours(2))),
                pairEntity(name = "weekly").copy(scheduleType = ScheduleType.WEEKLY, scheduleDailyTime = hhmm(now.minusHours(2)), scheduleWeekdays = 1),
                pairEntity(name = "off").copy(scheduleType = ScheduleType.INTERVAL, isEnabled = false),
                pairEntity(name = "manual"),
                pairEntity(name = "watched").copy(scheduleType = ScheduleType.ON_CHANGE),
            ).map { app.syncPairDao.insert(it) }
        }

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val wm = WorkManager.getInstance(app)
        // The app's own start may see the watched pair too and start the watcher first: wait for all
        // that BootReceiver does
        AppHarness.waitFor {
            // Periodic work is unique per pair, named periodic_ followed by the pair id.
            ids.take(3).all { wm.getWorkInfosForUniqueWork("periodic_$it").get().isNotEmpty() } &&
                shadowOf(app).peekNextStartedService() != null
        }
        assertEquals(FileWatchService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // (period, time to the next run) of each pair's periodic work, null when none
        val schedules = ids.map { id ->
            wm.getWorkInfosForUniqueWork("periodic_$id").get().singleOrNull()
                ?.let { it.periodicityInfo!!.repeatIntervalMillis to it.nextScheduleTimeMillis - System.currentTimeMillis() }
        }
        val day = TimeUnit.DAYS.toMillis(1)
        val hour = TimeUnit.HOURS.toMillis(1)
        // The 5-minute interval comes out as 15 minutes, WorkManager's smallest allowed period.
        assertEquals(TimeUnit.MINUTES.toMillis(15), schedules[0]!!.first)
        assertTrue(schedules[0]!!.second <= 0) // due now
        assertEquals(day, schedules[1]!!.first)
        // Daily at now plus two hours gives a first delay of about two hours; the lower bound
        // allows up to two minutes for the seconds dropped by hhmm and for time spent in the test.
        assertTrue(schedules[1]!!.second in 2 * hour - 120_000..2 * hour + 1_000)
        assertEquals(day, schedules[2]!!.first)
        // The weekly pair also repeats every day, and its next run is that clock time tomorrow, 24
        // − 2 = 22 hours away, whatever day weekday bit 1 names.
        assertTrue(schedules[2]!!.second in 22 * hour - 120_000..22 * hour + 1_000)
        // The disabled, manual and on-change pairs have no periodic work at all.
        assertEquals(listOf(null, null, null), schedules.drop(3))
    }
}
