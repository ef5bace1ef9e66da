/*
 * Clears FLAG_SECURE from the activity window when the disposable effect that returned this object
 * ends.
 */
package com.lordezo.ui.auth

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class ClearSecureFlagOnDispose(
    private val activity: Activity?,
) : DisposableEffectResult {

    override fun dispose() {
        // A null activity or window skips the call.
        activity?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
        )
    }
}
