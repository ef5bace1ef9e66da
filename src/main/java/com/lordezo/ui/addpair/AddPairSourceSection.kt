/*
 * Builds the source part of the add-pair form from the shared UI state: account choice, local
 * folder selection, remote path and the recursion toggle. Edits flow back through the view model,
 * either through named setters or through model.update with a copy of the state. The two
 * MutableState flags belong to the caller, and this section only sets them to true when the user
 * asks to browse local folders or the remote side. The multiFolder flag in state decides whether a
 * list of local folders or a single local field is shown.
 */
package com.lordezo.ui.addpair

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds the state, model and browser flags so the section can be drawn as a ColumnScope extension
 * through Content.
 */
internal class AddPairSourceSection(
    private val state: State<AddPairUiState>,
    private val model: AddPairViewModel,
    private val showLocalBrowser: MutableState<Boolean>,
    private val showRemoteBrowser: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        AddPairSourceSection(state, showLocalBrowser, showRemoteBrowser, model)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.AddPairSourceSection(
    state: State<AddPairUiState>,
    showLocalBrowser: MutableState<Boolean>,
    showRemoteBrowser: MutableState<Boolean>,
    model: AddPairViewModel,
) {
    // With no accounts, the segmented row is replaced by an error hint, so the account picker is
    // never drawn empty; the rest of the form still shows.
    if (state.value.accounts.isEmpty()) {
        Text(
            "No accounts added — go to Settings first.",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    } else {
        Text(
            "Cloud account",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // AddPairAccountChoices is built from state and model, then called with this segmented
            // row's scope as its argument.
            AddPairAccountChoices(state, model)(this)
        }
    }

    Spacer(Modifier.height(4.dp))
    // Switching between single and multiple folders is offered only for a new pair; when editing,
    // the current multiFolder value is kept and only its matching branch below is shown.
    if (!state.value.isEditing) {
        ToggleRow(
            label = "Back up multiple folders",
            description = "Pick several folders; each is saved as its own subfolder under the remote base (no overwrites)",
            checked = state.value.multiFolder,
            onToggle = { model.setMultiFolder(it) },
        )
        Spacer(Modifier.height(4.dp))
    }

    if (state.value.multiFolder) {
        // Each chosen URI gets its own row; an empty list shows only the add button below.
        state.value.localPaths.forEach { uri ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.Folder,
                    null,
                    Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    uriToDisplay(uri),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                // Removal is by URI; addLocalFolder keeps each URI once.
                IconButton(onClick = { model.removeLocalFolder(uri) }) {
                    Icon(Icons.Default.Close, "Remove")
                }
            }
        }
        // The button makes no model call; it only raises the shared local browser flag.
        OutlinedButton(
            onClick = { showLocalBrowser.value = true },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(Icons.Default.FolderOpen, null)
            Spacer(Modifier.width(8.dp))
            Text("Add another local folder")
        }
    } else {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The field is read-only and its onValueChange ignores input, so the local folder can
            // only be changed through the browser, not typed.
            OutlinedTextField(
                value = uriToDisplay(state.value.localPath),
                onValueChange = {},
                label = `ComposableSingletons$AddPairScreenKt`.localFolderLabel,
                placeholder = { Text("Tap to browse…") },
                readOnly = true,
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = { Icon(Icons.Default.Folder, null) },
                trailingIcon = `ComposableSingletons$AddPairScreenKt`.folderOpenIcon,
                singleLine = true,
            )
            // This empty Box is sized to the outer Box after the text field is measured and is
            // placed on top of it, so it catches taps anywhere over the field and opens the
            // browser.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clickable { showLocalBrowser.value = true }
            )
        }
    }

    // Unlike the local folder, the remote path is typed freely and written straight into state.
    // Label, hint and browse button each receive the state, and the browse button also gets the
    // remote browser flag.
    OutlinedTextField(
        value = state.value.remotePath,
        onValueChange = { model.update { u -> u.copy(remotePath = it) } },
        label = { AddPairFolderLabel(state)() },
        placeholder = { AddPairFolderHint(state)() },
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = `ComposableSingletons$AddPairScreenKt`.cloudIcon,
        trailingIcon = { AddPairBrowseButton(state, showRemoteBrowser)() },
        singleLine = true,
    )

    // The toggle is shown in both folder modes, since it sits outside the multiFolder branch.
    ToggleRow(
        label = "Include subfolders",
        description = "Sync all nested folders recursively",
        checked = state.value.recursive,
        onToggle = { model.update { u -> u.copy(recursive = it) } },
    )
}
