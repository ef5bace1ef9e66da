/*
 * Picks the navigation icon from the setup state: a back arrow while a provider is chosen,
 * matching NavButton's step back, otherwise a close icon for dismissal.
 */
package com.lordezo.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class NavIcon(
    private val state: State<AccountSetupState>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            if (state.value.providerType != null) Icons.Default.ArrowBack else Icons.Default.Close,
            contentDescription = null
        )
    }
}
