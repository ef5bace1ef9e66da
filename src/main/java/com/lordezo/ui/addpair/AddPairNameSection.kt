/*
 * A single-line text field is bound to state.name. Each edit writes the new text through vm.update
 * as a copy of the state. The label changes with multiFolder, which marks the name as an optional
 * prefix.
 */
package com.lordezo.ui.addpair

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction

internal class AddPairNameSection(
    private val state: State<AddPairUiState>,
    private val vm: AddPairViewModel,
) {
    @Composable
    operator fun invoke() {
        // The positional arguments are value, onValueChange and modifier. The shown text is what
        // comes back in state, so the field updates only after the view model applies the copy.
        OutlinedTextField(
            state.value.name,
            { newName: String -> vm.update { s -> s.copy(name = newName) } },
            Modifier.fillMaxWidth(),
            label = { Text(if (state.value.multiFolder) "Group name prefix (optional)" else "Sync pair name") },
            leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            singleLine = true,
        )
    }
}
