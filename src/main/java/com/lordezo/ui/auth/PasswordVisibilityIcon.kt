/*
 * Draws the password visibility toggle icon from a shared flag, showing the crossed-out eye while
 * the password is visible and the open eye while it is hidden.
 */
package com.lordezo.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PasswordVisibilityIcon(
    private val visible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            if (visible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = null
        )
    }
}
