/*
 * Lets the user pick a folder of a cloud account in a full-screen dialog driven by
 * RemoteBrowserViewModel. The view model owns the current path, the listing, the loading flag and
 * the error; the dialog adds only its own search and new-folder state. Navigation, retry and
 * folder creation are calls into the view model, whose new state flows back through
 * collectAsStateWithLifecycle. FullScreenInsets, defined here, is also used by the local picker.
 */
package com.lordezo.ui.browser

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lordezo.domain.model.RemoteFile

/**
 * Full-screen "Choose Folder" dialog over [accountId]'s folders, opened at [startPath]. Select
 * hands the current folder to [onSelect]; Back at the first folder dismisses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RemoteBrowserDialog(
    accountId: Long,
    startPath: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    vm: RemoteBrowserViewModel = hiltViewModel(),
) {
    // The effect is keyed on accountId, so the view model is initialised once per account; a
    // change to startPath alone doesn't reload.
    LaunchedEffect(accountId) { vm.init(accountId, startPath) }
    val state by vm.state.collectAsStateWithLifecycle()
    val searchActive = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val showNewFolderDialog = remember { mutableStateOf(false) }
    val breadcrumbState = rememberLazyListState()
    // The path is split into its non-empty parts: /Photos/2020 gives [Photos, 2020], and the root
    // / gives an empty list, which makes the Select label read /.
    val segments = state.currentPath.split('/').filter { it.isNotEmpty() }
    LaunchedEffect(segments, block = BreadcrumbScrollEffect(breadcrumbState, segments))
    // A search filters one folder's listing: it ends when another folder opens.
    LaunchedEffect(state.currentPath) { searchActive.value = false; searchQuery.value = "" }

    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        FullScreenInsets()
        Scaffold(
            Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = { SearchBarContent(searchActive, searchQuery) },
                    navigationIcon = { BackNavigationButton(vm, onDismiss) },
                    actions = { TopBarActions(searchActive, searchQuery, showNewFolderDialog) },
                )
            },
            bottomBar = {
                Button({ onSelect(state.currentPath) }, Modifier.fillMaxWidth().padding(16.dp)) {
                    SelectButtonLabel(segments.lastOrNull() ?: "/")
                }
            },
        ) { padding ->
            Column(Modifier.padding(padding).fillMaxSize()) {
                BreadcrumbRow(breadcrumbState, segments, vm)
                // The search filters the whole listing, files as well as folders, by
                // case-insensitive name.
                val shown = state.files.filter { it.name.contains(searchQuery.value, ignoreCase = true) }
                when {
                    // Loading outranks an error, and the listing shows only when neither is set.
                    state.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                    state.error != null -> Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        Text(state.error!!, color = MaterialTheme.colorScheme.error)
                        TextButton(RemoteBrowserRetry(vm)) { Text("Retry") }
                    }
                    else -> LazyColumn(Modifier.fillMaxSize()) {
                        // Rows are keyed by path.
                        items(shown.size, ItemKeyAt({ it.path }, shown), ItemContentTypeAt(NullContentType, shown)) { i ->
                            FolderItemAt(shown, i, vm, onSelect)
                        }
                    }
                }
            }
        }
    }

    if (showNewFolderDialog.value) {
        // Because this remember sits inside the if, the value leaves composition when
        // showNewFolderDialog turns false, so the name starts empty each time the dialog opens.
        val name = remember { mutableStateOf("") }
        // Create is disabled for a blank name and sends the name trimmed, so "  New " becomes
        // "New". Both buttons and a tap outside close the dialog.
        AlertDialog(
            onDismissRequest = { showNewFolderDialog.value = false },
            title = { Text("New Folder") },
            text = { OutlinedTextField(name.value, { name.value = it }, label = { Text("Folder name") }, singleLine = true) },
            confirmButton = {
                TextButton({ vm.createFolder(name.value.trim()); showNewFolderDialog.value = false }, enabled = name.value.isNotBlank()) {
                    Text("Create")
                }
            },
            dismissButton = { TextButton({ showNewFolderDialog.value = false }) { Text("Cancel") } },
        )
    }
}

/** The full-screen dialog draws under the system bars: pad its view by them while it is shown. */
@Composable
internal fun FullScreenInsets() {
    val view = LocalView.current
    // The effect is keyed on the view, so a new dialog view gets its own listener.
    DisposableEffect(view) {
        // The listener pads the dialog's view by the system bars' insets and consumes them, so the
        // content inside doesn't pad for them a second time.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            WindowInsetsCompat.CONSUMED
        }
        // This last expression is the effect's DisposableEffectResult, which runs when the view
        // changes or this composable leaves composition.
        ClearInsetsListener(view)
    }
}

/** One row of the remote listing: folders open, a file selects its folder. */
@Composable
internal fun FolderItem(entry: RemoteFile, onClick: () -> Unit) {
    // Folders and files differ here only by icon; what a tap does is up to the caller's onClick.
    ListItem(
        headlineContent = { Text(entry.name) },
        modifier = Modifier.clickable(onClick = onClick),
        leadingContent = {
            Icon(if (entry.isDirectory) Icons.Default.Folder else Icons.AutoMirrored.Filled.InsertDriveFile, null)
        },
    )
}

/** A breadcrumb segment; the current folder's chip shows selected. */
@Composable
internal fun BreadcrumbChip(name: String, isActive: Boolean, onClick: () -> Unit) {
    // maxLines = 1 keeps a long folder name from growing the breadcrumb row's height.
    FilterChip(selected = isActive, onClick = onClick, label = { Text(name, maxLines = 1) })
}
