/*
 * Keeps the app's Compose UI behind a biometric or device-credential lock that the user turns on
 * through AppPreferences. onCreate sets the starting lock from the saved-state flag and the stored
 * preference. onResume shows the system prompt while locked, and onStop relocks when the activity
 * leaves the foreground for any reason other than a configuration change. The Compose state fields
 * isLocked and showRetry are shared by the lifecycle callbacks, the BiometricPrompt callback and
 * LockOverlay, which draws over the navigation graph while locked.
 */
package com.lordezo

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import com.lordezo.data.preferences.AppPreferences
import com.lordezo.ui.navigation.SyncFlowNavGraph
import com.lordezo.ui.theme.SyncFlowTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * FragmentActivity is the real superclass named by the Hilt annotation, and BiometricPrompt's
 * constructor needs one; appPreferences is injected during super.onCreate, so it must not be read
 * before that call.
 */
@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Only the first emitted value of biometricLockEnabled is read at each check, so a change to
     * the setting takes effect at the next onCreate or onStop.
     */
    @Inject
    lateinit var appPreferences: AppPreferences

    /**
     * onCreate and onStop set the lock; only a configuration change carries the unlocked state
     * over to the new instance.
     */
    private var isLocked by mutableStateOf(false)
    /**
     * Set to true only by onAuthenticationError and reset by each prompt start, so the overlay's
     * Unlock button appears only after the system dialog has closed without success.
     */
    private var showRetry by mutableStateOf(false)

    /**
     * Registered as a property initializer, so it exists before the activity is started, as the
     * Activity Result API requires; the callback does nothing with the outcome.
     */
    private val requestNotificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A new instance (a cold start, or a relaunch after the process was killed) starts locked,
        // as onStop leaves the app; read before the first frame, so no content shows unlocked.
        if (savedInstanceState?.getBoolean(KEY_UNLOCKED) != true) {
            // runBlocking holds the main thread until the preference's first value arrives. If the
            // setting is true but canAuthenticate is false (nothing enrolled and no screen lock),
            // isLocked stays false, so the app never locks with no way to unlock it.
            isLocked = runBlocking { appPreferences.biometricLockEnabled.first() } && canAuthenticate()
        }

        // This runs on every onCreate, rotations included, but asks only while the permission is
        // missing.
        requestNotificationPermissionIfNeeded()

        setContent {
            SyncFlowTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    SyncFlowNavGraph(rememberNavController())
                }
                // Drawn after the Surface in the same theme, so it paints over the navigation
                // graph, which stays composed underneath and keeps its back stack.
                if (isLocked) {
                    LockOverlay(
                        showRetry,
                        {
                            triggerBiometric()
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onCreate and onStop set the lock, so starting or returning shows the prompt at once.
        if (isLocked) {
            triggerBiometric()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Worked cases: unlocked and rotating gives true, and the new instance skips the lock;
        // unlocked but going to the background gives false, so a relaunch after the process dies
        // starts locked; locked always gives false.
        outState.putBoolean(KEY_UNLOCKED, !isLocked && isChangingConfigurations)
    }

    override fun onStop() {
        super.onStop()
        // Rotation also passes through onStop, and relocking here would prompt again after every
        // configuration change.
        if (isChangingConfigurations) return

        // Lock the app when it leaves the foreground, if the user enabled biometric lock
        lifecycleScope.launch {
            if (appPreferences.biometricLockEnabled.first() && canAuthenticate()) {
                // Back in the foreground before the read finished: onResume has passed unlocked,
                // so the prompt shows from here.
                val prompt = !isLocked && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                isLocked = true
                // This clears a leftover Unlock button so the overlay shows the hint until the
                // next prompt reports an error.
                showRetry = false
                if (prompt) triggerBiometric()
            }
        }
    }

    private fun triggerBiometric() {
        showRetry = false
        val authenticators = bestAuthenticators()
        val executor = ContextCompat.getMainExecutor(this)
        // A new prompt is built on each call, bound to this activity and the main executor, so the
        // callbacks change Compose state on the main thread.
        val prompt = BiometricPrompt(
            this,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    isLocked = false
                    showRetry = false
                }

                // Errors include user cancel, the Cancel button and lockout; the overlay then
                // offers Unlock, which calls triggerBiometric again.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    showRetry = true
                }

                override fun onAuthenticationFailed() {
                    // User can retry from system dialog; keep locked
                }
            }
        )
        // When DEVICE_CREDENTIAL is allowed, the library rejects a negative button, so only the
        // pre-R branch, which allows biometrics alone, sets "Cancel", and a negative button is
        // required there.
        val promptInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock SyncFlow")
                .setSubtitle("Use fingerprint or PIN")
                .setAllowedAuthenticators(authenticators)
                .build()
        } else {
            BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock SyncFlow")
                .setSubtitle("Use fingerprint")
                .setNegativeButtonText("Cancel")
                .build()
        }
        prompt.authenticate(promptInfo)
    }

    /**
     * Prefers strong biometrics with credential fallback and drops to weak biometrics with
     * credential when that pair is unavailable; below R only strong biometrics are returned.
     */
    private fun bestAuthenticators(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return BiometricManager.Authenticators.BIOMETRIC_STRONG
        }
        val biometricManager = BiometricManager.from(this)
        return when {
            biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL
            ) == BiometricManager.BIOMETRIC_SUCCESS ->
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL
            else ->
                BiometricManager.Authenticators.BIOMETRIC_WEAK or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL
        }
    }

    /**
     * This mirrors bestAuthenticators: on R and later either combination counts, and below R only
     * strong biometrics count. This keeps onCreate and onStop from locking when no prompt could
     * succeed.
     */
    private fun canAuthenticate(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val manager = BiometricManager.from(this)
            manager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL
            ) == BiometricManager.BIOMETRIC_SUCCESS ||
                manager.canAuthenticate(
                    BiometricManager.Authenticators.BIOMETRIC_WEAK or
                        BiometricManager.Authenticators.DEVICE_CREDENTIAL
                ) == BiometricManager.BIOMETRIC_SUCCESS
        } else {
            BiometricManager.from(this).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            ) == BiometricManager.BIOMETRIC_SUCCESS
        }
    }

    private companion object {
        /**
         * A bundle without this key reads as false, so a fresh start is treated as not unlocked.
         */
        const val KEY_UNLOCKED = "unlocked"
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU) on, so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestNotificationPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}

// ─── Lock overlay ─────────────────────────────────────────────────────────────

@Composable
private fun LockOverlay(showRetry: Boolean, onRetry: () -> Unit) {
    // The opaque background colour fills the screen, so none of the content beneath shows while
    // locked.
    Box(
        modifier         = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment   = Alignment.CenterHorizontally,
            verticalArrangement   = Arrangement.spacedBy(12.dp),
        ) {
            // A null content description marks the icon as decorative; the title text below
            // carries the meaning.
            Icon(
                Icons.Default.Lock, null,
                modifier = Modifier.size(56.dp),
                tint     = MaterialTheme.colorScheme.primary,
            )
            Text(
                "SyncFlow is locked",
                style = MaterialTheme.typography.titleMedium,
            )
            // The Unlock button appears only when showRetry is true and calls onRetry. Otherwise a
            // fingerprint-or-PIN hint is shown with no action.
            if (showRetry) Button(onClick = onRetry) { Text("Unlock") }
            else Text(
                "Use fingerprint or PIN to unlock",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
