/*
 * Shows an icon button that opens the remote folder browser by setting the shared
 * showRemoteBrowser flag. The button is disabled while selectedAccountId is -1L, which this code
 * treats as no account chosen.
 */
package com.lordezo.ui.addpair

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class AddPairBrowseButton(
    private val state: State<AddPairUiState>,
    private val showRemoteBrowser: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // remember(state) keeps the same lambda across recompositions, and the lambda reads
        // state.value only when clicked.
        val onClick: () -> Unit = remember(state) {
            {
                // Checks the value again at click time, not the value from composition.
                if (state.value.selectedAccountId != -1L) showRemoteBrowser.value = true
            }
        }
        IconButton(
            onClick = onClick,
            enabled = state.value.selectedAccountId != -1L,
            content = { Icon(Icons.Default.FolderOpen, "Browse remote folders") },
        )
    }

}
