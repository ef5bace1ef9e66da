/*
 * Top-bar navigation button that steps back from a chosen provider to the picker, or dismisses the
 * screen when no provider is chosen; its icon follows the same state.
 */
package com.lordezo.ui.auth

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class NavButton(
    private val vm: AccountSetupViewModel,
    private val onDismiss: () -> Unit,
    private val state: State<AccountSetupState>,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = {
                // Back to the provider picker if one is chosen, otherwise leave the screen
                if (state.value.providerType != null) vm.update {
                    // Clearing testResult along with the provider keeps Save disabled until the
                    // next provider passes its own test.
                    copy(
                        providerType = null,
                        testResult = null,
                        error = null
                    )
                } else onDismiss()
            }) { NavIcon(state)() }
    }
}
