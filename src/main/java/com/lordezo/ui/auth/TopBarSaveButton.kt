/*
 * Shows a Save text button in the top bar only once a provider is chosen; its label comes from
 * SaveLabel.
 */
package com.lordezo.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class TopBarSaveButton(
    private val vm: AccountSetupViewModel,
    private val state: State<AccountSetupState>,
) {
    @Composable
    operator fun RowScope.invoke() {
        if (state.value.providerType != null) TextButton(
            onClick = SaveAction(vm),
            enabled = !state.value.isSaving && state.value.testResult is TestResult.Success
        ) { with(SaveLabel(state)) { invoke() } }
    }
}
