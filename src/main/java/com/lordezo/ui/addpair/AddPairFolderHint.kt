/*
 * Shows an example path for the remote folder field, and the wording changes with multiFolder.
 */
package com.lordezo.ui.addpair

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class AddPairFolderHint(private val state: State<AddPairUiState>) {
    @Composable
    operator fun invoke() {
        Text(if (state.value.multiFolder) "/Backup — each folder becomes a subfolder" else "/ or /Documents/Photos")
    }
}
