/*
 * Puts the app into a state shared by all tests in the JVM. start must run before launch or any
 * WorkManager use: it installs the keystore, clears the DataStore singleton left by an earlier
 * test and sets up a test WorkManager. db reaches the database through the DAO's private field, so
 * rows written there are the ones the screens observe.
 */
package com.lordezo.testing

import android.os.Looper
import java.time.Duration
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.lordezo.MainActivity
import com.lordezo.SyncFlowApp
import com.lordezo.data.db.SyncDatabase
import com.lordezo.data.db.SyncPairDao_Impl
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn

/**
 * The device's part for tests and the start driver: the keystore stand-in, WorkManager running the
 * app's own configuration on a synchronous executor, the app's database, and the main looper.
 */
object AppHarness {
    /**
     * Read anew on every use, so it is always the current test's Application.
     */
    val app: SyncFlowApp get() = ApplicationProvider.getApplicationContext()

    fun start(): SyncFlowApp {
        AndroidKeyStoreStandIn.install()
        // Robolectric makes a new Application for every test in one JVM, while the preferences
        // DataStore delegate (a process singleton, as on a device) would keep the first test's.
        Class.forName("com.lordezo.data.preferences.AppPreferencesKt").getDeclaredField("dataStore\$delegate")
            .apply { isAccessible = true }.get(null)
            .let { d -> d.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(d, null) }
        // Keeps the app's own configuration and swaps only the executor, so work runs on the
        // thread that triggers it.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build(),
        )
        return app
    }

    /**
     * Meant to follow start, so the activity finds the test WorkManager and a cleared DataStore.
     */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** The app's own singleton database: the one its screens observe. */
    val db: SyncDatabase
        get() = SyncPairDao_Impl::class.java.getDeclaredField("__db")
            .apply { isAccessible = true }.get(app.syncPairDao) as SyncDatabase

    /** Runs the main looper (its clock too) until [done] holds; work on other threads goes on meanwhile. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Advances the main looper's clock by 20 ms, running whatever falls due, before each
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            // done is checked before the deadline, so a condition met on the last round still
            // passes; the default 10 s allows about 500 rounds.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // A real sleep gives other threads time to work between rounds.
            Thread.sleep(20)
        }
    }
}
