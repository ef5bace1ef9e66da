package com.lordezo.ui.files

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.domain.model.RemoteFile
import com.lordezo.ui.browser.RemoteBrowserViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * The Files tab: the device segment (a pair's synced files, then the storage explorer) and the
 * cloud segment (an account's folders and files).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilesScreen(
    vm: FilesViewModel = hiltViewModel(),
    cloudVm: RemoteBrowserViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val activeTab = remember { mutableStateOf(0) }
    val isSelectionMode by vm.isSelectionMode.collectAsState()
    val selectedCount by vm.selectedCount.collectAsState()
    val isDownloading by vm.isDownloading.collectAsState()

    LaunchedEffect(Unit) { vm.fileAction.collect(FileActionCollector(context, scope, snackbarHostState)) }

    Scaffold(
        contentWindowInsets = WindowInsets(0),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            if (isSelectionMode) {
                TopAppBar(
                    title = { Text("$selectedCount selected") },
                    navigationIcon = {
                        IconButton(onClick = vm::clearSelection) { Icon(Icons.Default.Close, contentDescription = "Clear selection") }
                    },
                    actions = {
                        IconButton(onClick = vm::shareSelected) { Icon(Icons.Default.Share, contentDescription = "Share selected") }
                        IconButton(onClick = vm::deleteSelected) { Icon(Icons.Default.Delete, contentDescription = "Delete selected") }
                    },
                    windowInsets = WindowInsets(0),
                )
            } else {
                TopAppBar(title = { Text("Files") }, windowInsets = WindowInsets(0))
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                SegmentedButton(
                    selected = activeTab.value == 0,
                    onClick = { activeTab.value = 0 },
                    shape = SegmentedButtonDefaults.itemShape(0, 2),
                    icon = { DeviceTabIcon(activeTab)() },
                ) { Text("Device") }
                SegmentedButton(
                    selected = activeTab.value == 1,
                    onClick = { activeTab.value = 1 },
                    shape = SegmentedButtonDefaults.itemShape(1, 2),
                    icon = { CloudTabIcon(activeTab)() },
                ) { CloudLabelText("Cloud")() }
            }
            if (isDownloading) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (activeTab.value == 0) DeviceSegment(vm, scope, snackbarHostState) else CloudSegment(vm, cloudVm)
        }
    }
}

@Composable
private fun DeviceSegment(vm: FilesViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    val context = LocalContext.current
    val pairs by vm.pairs.collectAsState()
    val selectedPair by vm.selectedPair.collectAsState()
    val files by vm.files.collectAsState()
    val selectedKeys by vm.selectedKeys.collectAsState()
    val renaming = remember { mutableStateOf<SyncFileStateEntity?>(null) }

    val currentPath = remember { mutableStateOf<File?>(STORAGE_ROOT) }
    val pathStack = remember { mutableStateOf(listOf(STORAGE_ROOT)) }
    val searchQuery = remember { mutableStateOf("") }
    val searchActive = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val entries = remember { mutableStateOf(emptyList<LocalEntry>()) }
    val breadcrumbState = rememberLazyListState()
    val up = NavigateUp(currentPath, pathStack, searchQuery, searchActive, scope, isLoading, entries)

    LaunchedEffect(Unit) { loadLocalDir(scope, isLoading, entries, currentPath.value ?: STORAGE_ROOT) }
    BackHandler(enabled = pathStack.value.size > 1) { up() }

    val relParts = currentPath.value?.toRelativeString(STORAGE_ROOT)?.split('/')?.filter { it.isNotEmpty() }.orEmpty()
    LaunchedEffect(relParts) { scrollBreadcrumbToEnd(breadcrumbState, relParts) }
    val shown = entries.value.filter { it.file.name.contains(searchQuery.value, ignoreCase = true) }

    renaming.value?.let { file -> RenameDialog(file, onDismiss = { renaming.value = null }, onRename = { vm.renameFile(file, it) }) }

    LazyColumn(Modifier.fillMaxSize()) {
        // The synced files of one pair (the first until another is picked), with their actions.
        if (pairs.isNotEmpty()) {
            item {
                Text("Synced files", Modifier.padding(start = 16.dp, top = 8.dp), style = MaterialTheme.typography.titleSmall)
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(pairs, key = { it.id }) { pair ->
                        // Picking a pair also opens its folder in the explorer below.
                        FilterChip(
                            selected = pair.id == selectedPair?.id,
                            onClick = {
                                vm.selectPair(pair.id)
                                NavigateToPath(pair.localPath, currentPath, pathStack, searchQuery, searchActive, scope, isLoading, entries)()
                            },
                            label = { Text(pair.name) },
                        )
                    }
                }
            }
            items(files, key = vm::fileKey) { file ->
                SyncedFileItem(
                    file = file,
                    selected = vm.fileKey(file) in selectedKeys,
                    onToggle = { vm.toggleSelection(file) },
                    onOpen = { vm.openFile(file) },
                    onShare = { vm.shareFile(file) },
                    onRename = { renaming.value = file },
                    onDelete = { vm.deleteFile(file) },
                )
            }
            if (files.isEmpty()) item { Text("No synced files yet", Modifier.padding(16.dp)) }
            item { HorizontalDivider(Modifier.padding(vertical = 8.dp)) }
        }

        // The device explorer: breadcrumb with search, then the folder's entries.
        item {
            DeviceBreadcrumb(breadcrumbState, relParts, pathStack, currentPath, searchActive, scope, isLoading, entries)
        }
        if (searchActive.value) item { SearchField(searchQuery, searchActive) }
        if (pathStack.value.size > 1) {
            item { ListItem(headlineContent = { Text("..") }, modifier = Modifier.clickable { up() }) }
        }
        items(
            count = shown.size,
            key = LocalExplorerItemKey({ (it as LocalEntry).file.absolutePath }, shown),
            contentType = LocalExplorerItemContentType(LocalExplorerNullLambda, shown),
        ) { index ->
            LocalExplorerItemContent(
                shown, context, scope, currentPath, pathStack, searchQuery, searchActive, isLoading, entries, snackbarHostState,
            )(this, index)
        }
        if (shown.isEmpty() && !isLoading.value) item { Text("Empty folder", Modifier.padding(16.dp)) }
    }
}

@Composable
private fun DeviceBreadcrumb(
    state: LazyListState,
    relParts: List<String>,
    pathStack: MutableState<List<File>>,
    currentPath: MutableState<File?>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
) {
    LazyRow(
        state = state,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        item { StorageBreadcrumbItem(relParts, pathStack, currentPath, scope, isLoading, entries)(this) }
        items(
            count = relParts.size,
            key = ItemsIndexedKey({ index, part -> "$index/$part" }, relParts),
            contentType = ItemsIndexedContentType(relParts),
        ) { index -> ItemsIndexedItem(relParts, relParts, pathStack, currentPath, scope, isLoading, entries)(this, index) }
        item { SearchIconItem(searchActive)(this) }
    }
}

@Composable
private fun SearchField(searchQuery: MutableState<String>, searchActive: MutableState<Boolean>) {
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { requestExplorerFocus(focusRequester) }
    OutlinedTextField(
        value = searchQuery.value,
        onValueChange = { searchQuery.value = it },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).focusRequester(focusRequester),
        label = { Text("Search") },
        singleLine = true,
        trailingIcon = {
            IconButton(onClick = { searchQuery.value = ""; searchActive.value = false }) {
                Icon(Icons.Default.Close, contentDescription = "Close search")
            }
        },
    )
}

@Composable
private fun RenameDialog(file: SyncFileStateEntity, onDismiss: () -> Unit, onRename: (String) -> Unit) {
    val name = remember { mutableStateOf(file.relativePath.substringAfterLast('/')) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Rename file") },
        text = { OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text("New name") }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = { onRename(name.value.trim()); onDismiss() }, enabled = name.value.isNotBlank()) { Text("Rename") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
private fun CloudSegment(vm: FilesViewModel, cloudVm: RemoteBrowserViewModel) {
    val accounts by vm.accounts.collectAsState()
    val browser by cloudVm.state.collectAsState()
    // Follows the browser's account, so coming back to the tab shows where it was left.
    val selectedAccountId = remember { mutableLongStateOf(browser.accountId) }
    val breadcrumbState = rememberLazyListState()
    val segments = browser.currentPath.split('/').filter { it.isNotEmpty() }
    val cloudFiles = browser.files

    BackHandler(enabled = browser.pathStack.size > 1) { cloudVm.navigateUp() }
    LaunchedEffect(segments) { scrollBreadcrumbToEnd(breadcrumbState, segments) }

    Column(Modifier.fillMaxSize()) {
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                count = accounts.size,
                key = CloudItemKey({ (it as CloudAccountEntity).id }, accounts),
                contentType = CloudItemContentType(NullContentType, accounts),
            ) { index ->
                CloudAccountChipItem(accounts, selectedAccountId.longValue, { selectedAccountId.longValue = it }, cloudVm)(this, index)
            }
        }
        when {
            accounts.isEmpty() -> Text("No cloud accounts yet", Modifier.padding(16.dp))
            selectedAccountId.longValue == -1L -> Text("Pick an account to browse", Modifier.padding(16.dp))
            else -> {
                LazyRow(
                    state = breadcrumbState,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    item { RootBreadcrumb(segments, cloudVm) }
                    items(
                        count = segments.size,
                        key = IndexedSegmentKey({ index, segment -> "$index/$segment" }, segments),
                        contentType = IndexedSegmentContentType(segments),
                    ) { index -> SegmentBreadcrumbItem(index, segments, segments, cloudVm) }
                }
                when {
                    browser.isLoading -> LinearProgressIndicator(Modifier.fillMaxWidth())
                    browser.error != null -> Column(Modifier.padding(16.dp)) {
                        Text(browser.error.orEmpty(), color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = cloudVm::retry) { Text("Retry") }
                    }
                    cloudFiles.isEmpty() -> Text("Empty folder", Modifier.padding(16.dp))
                }
                LazyColumn(Modifier.fillMaxSize()) {
                    items(
                        count = cloudFiles.size,
                        key = CloudItemKey({ (it as RemoteFile).path }, cloudFiles),
                        contentType = CloudItemContentType(NullContentType, cloudFiles),
                    ) { index -> CloudFileItemContent(cloudFiles, cloudVm, vm, selectedAccountId.longValue)(this, index) }
                }
            }
        }
    }
}
