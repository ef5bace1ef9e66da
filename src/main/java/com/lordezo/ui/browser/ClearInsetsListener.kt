package com.lordezo.ui.browser

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.ViewCompat

/** Clears the inset listener set on [view] when the dialog leaves composition. */
internal class ClearInsetsListener(private val view: View) : DisposableEffectResult {
    override fun dispose() {
        // Passing null removes whatever insets listener the view currently has.
        ViewCompat.setOnApplyWindowInsetsListener(view, null)
    }
}
