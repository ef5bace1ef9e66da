/*
 * Drives MainActivity through the Log and Settings screens and the biometric app lock. Each test
 * seeds the database and preferences directly before launch, then checks both what the UI shows
 * and what it wrote back. The lock tests use Robolectric's biometric shadows to say whether an
 * authenticator exists and to end each prompt with success or an error. leaveAndReturn moves the
 * activity through onStop and back to check that the lock comes back.
 */
package com.lordezo.ui

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.lordezo.MainActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.data.preferences.AppPreferences
import com.lordezo.data.security.CredentialStore
import com.lordezo.di.AppModule
import com.lordezo.domain.model.ProviderType
import com.lordezo.domain.model.SyncEventType
import com.lordezo.pairEntity
import com.lordezo.testing.AppHarness
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(AndroidJUnit4::class)
class LogSettingsLockTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits up to 5 seconds for the text to appear, or with shown = false to disappear, and throws
     * on timeout.
     */
    private fun waitShows(text: String, shown: Boolean = true) = compose.waitUntil(5_000) { shows(text) == shown }

    /** The user leaves the app (onStop) for a moment and comes back. */
    private fun leaveAndReturn(scenario: ActivityScenario<MainActivity>) {
        scenario.moveToState(Lifecycle.State.CREATED)
        // The activity stays stopped until half a second of wall-clock time has passed; it is then
        // resumed and the UI is allowed to settle.
        val back = System.currentTimeMillis() + 500
        AppHarness.waitFor { System.currentTimeMillis() > back }
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
    }

    @Test fun logListsEventsOfAllPairsNewestFirstWithPairNames() {
        AppHarness.start()
        runBlocking {
            val a = AppHarness.app.syncPairDao.insert(pairEntity(name = "Camera"))
            val b = AppHarness.app.syncPairDao.insert(pairEntity(name = "Notes"))
            // Camera gets the older event (t = 1000 ms) and Notes the newer one (t = 2000 ms), so
            // newest-first order puts the Notes row above the Camera row.
            listOf(Triple(a, 1_000L, "old.jpg"), Triple(b, 2_000L, "new.md")).forEach { (id, t, f) ->
                AppHarness.db.syncEventDao().insert(SyncEventEntity(syncPairId = id, occurredAt = Instant.ofEpochMilli(t),
                    eventType = SyncEventType.FILE_UPLOADED, filePath = f, message = null, bytesTransferred = 1))
            }
        }
        AppHarness.launch()
        compose.onNodeWithText("Log").performClick()
        waitShows("new.md")
        val rows = compose.onAllNodesWithText("FILE UPLOADED").fetchSemanticsNodes().map { it.boundsInRoot.top }
        val names = listOf("Notes", "Camera").map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(2, rows.size)
        // The tops are listed Notes first, so they equal their sorted order only when Notes sits
        // at or above Camera: tops [120, 240] pass, while [240, 120] fail.
        assertEquals(names.sorted(), names)
    }

    @Test fun settingsListsRemovesAndAddsAccountsAndSwitchesTheLock() {
        val app = AppHarness.start()
        val store = CredentialStore(app)
        val id = runBlocking {
            // Stored through the repository so that the store holds credentials under the new id,
            // which the removal below must clear.
            AppModule.provideAccountRepository(AppHarness.db.cloudAccountDao(), store).insert(
                CloudAccountEntity(displayName = "Home NAS", email = "alice", providerType = ProviderType.WEBDAV,
                    credentialJson = "", serverUrl = "http://127.0.0.1:1", port = null), """{"username":"alice"}""")
        }
        AppHarness.launch()
        compose.onNodeWithText("Settings").performClick()
        waitShows("Home NAS")
        compose.onNodeWithContentDescription("Remove Home NAS").performClick()
        waitShows("Home NAS", shown = false)
        assertNull(store.getCredJson(id))

        // onNode demands a single match, so the lock switch must be the screen's only toggleable
        // node; it is scrolled into view first because it may sit below the fold.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        // assertIsOn throws until the switch recomposes as on, so it is retried inside waitUntil;
        // the preference is read only after that.
        compose.waitUntil(5_000) { runCatching { compose.onNode(isToggleable()).assertIsOn() }.isSuccess }
        assertEquals(true, runBlocking { AppPreferences(app).biometricLockEnabled.first() })

        compose.onNodeWithText("Add account").performClick()
        waitShows("WebDAV")
    }

    @Test fun lockedAtStartAndOnLeavingPromptsAndUnlocksOnSuccess() {
        val app = AppHarness.start()
        runBlocking { AppPreferences(app).setBiometricLock(true) }
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val scenario = AppHarness.launch() // a new instance, as after the app was swiped away
        AppHarness.waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // The lock screen is already up while the first prompt is showing, before any result.
        assertEquals(true, shows("SyncFlow is locked"))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitShows("SyncFlow is locked", shown = false)
        leaveAndReturn(scenario)
        // Coming back from the background must raise a new prompt, which shows that leaving locked
        // the app again.
        AppHarness.waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancelled") // BIOMETRIC_ERROR_USER_CANCELED
        // A cancelled prompt leaves the app locked, with an Unlock button that asks for a new
        // prompt.
        waitShows("Unlock")
        compose.onNodeWithText("Unlock").performClick()
        AppHarness.waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitShows("SyncFlow is locked", shown = false)
    }

    @Test fun withoutAnAuthenticatorTheAppNeverLocks() {
        val app = AppHarness.start()
        runBlocking { AppPreferences(app).setBiometricLock(true) }
        // With no usable authenticator, the enabled lock preference has no effect, both at launch
        // and after leaving and returning.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val scenario = AppHarness.launch()
        leaveAndReturn(scenario)
        assertEquals(false, shows("SyncFlow is locked"))
    }
}
