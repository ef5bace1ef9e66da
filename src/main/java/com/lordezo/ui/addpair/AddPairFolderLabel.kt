/*
 * Labels the remote folder field, and in multi-folder mode it is called the base folder.
 */
package com.lordezo.ui.addpair

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class AddPairFolderLabel(private val state: State<AddPairUiState>) {
    @Composable
    operator fun invoke() {
        Text(if (state.value.multiFolder) "Remote base folder" else "Remote folder")
    }
}
