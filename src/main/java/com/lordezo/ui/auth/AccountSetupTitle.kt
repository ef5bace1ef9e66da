/*
 * Shows the account setup heading: the chosen provider's friendly name in semibold, or a prompt to
 * choose a service while no provider is chosen.
 */
package com.lordezo.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

class AccountSetupTitle(
    private val state: State<AccountSetupState>,
) {
    @Composable
    operator fun invoke() {
        Text(
            state.value.providerType?.friendlyName() ?: "Choose a service",
            fontWeight = FontWeight.SemiBold
        )
    }
}
