/*
 * Lets the user pick a folder on shared storage in a full-screen dialog. The dialog keeps its
 * state in remembered MutableState holders and passes them to top-level helpers: pathStack is the
 * trail of opened folders, currentPath is the folder listed, and entries holds its subfolders.
 * Every move goes through showFolder, which clears the search and calls loadFolders to scan the
 * new folder on the IO dispatcher while isLoading shows a spinner. navigateUp and
 * navigateToBreadcrumb update pathStack first, then call showFolder.
 */
package com.lordezo.ui.browser

import android.os.Build
import android.os.Environment
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Top of the device's shared storage, where the local picker starts. */
internal val STORAGE_ROOT: File get() = Environment.getExternalStorageDirectory()

/**
 * Full-screen "Choose Local Folder" dialog over java.io.File folders under [STORAGE_ROOT]. Select
 * hands the current folder's absolute path to [onSelect]; Back at the top dismisses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocalFolderBrowserDialog(onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // pathStack starts as just the root, so navigateUp returns false at the top and has nothing to
    // pop.
    val pathStack = remember { mutableStateOf(listOf(STORAGE_ROOT)) }
    val currentPath = remember { mutableStateOf(STORAGE_ROOT) }
    val searchQuery = remember { mutableStateOf("") }
    val searchActive = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val entries = remember { mutableStateOf(emptyList<LocalEntry>()) }
    // The effect is keyed on Unit, so the first listing loads once when the dialog enters
    // composition; every later load comes from showFolder.
    LaunchedEffect(Unit) { loadFolders(scope, isLoading, entries, currentPath.value) }
    // Breadcrumb parts are the path below the root, split on '/'. With root /storage/emulated/0
    // and current folder /storage/emulated/0/DCIM/Camera this gives [DCIM, Camera], and the root
    // itself gives an empty list.
    val relParts = currentPath.value.absolutePath.removePrefix(STORAGE_ROOT.absolutePath)
        .split('/').filter { it.isNotEmpty() }
    val breadcrumbState = rememberLazyListState()
    LaunchedEffect(relParts, block = BreadcrumbScrollEffect(breadcrumbState, relParts))

    // Turning off the platform width and decorFitsSystemWindows lets the dialog cover the screen;
    // FullScreenInsets then pads it clear of the system bars.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        FullScreenInsets()
        Scaffold(
            Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = { SearchFieldContent(searchActive, searchQuery) },
                    navigationIcon = {
                        NavigationIconContent(onDismiss, pathStack, currentPath, searchQuery, searchActive, scope, isLoading, entries)
                    },
                    actions = { TopAppBarActionsContent(searchActive, searchQuery) },
                )
            },
            bottomBar = {
                Button({ onSelect(currentPath.value.absolutePath) }, Modifier.fillMaxWidth().padding(16.dp)) {
                    // At the root relParts is empty, so the label falls back to Storage.
                    SelectButtonLabel(relParts.lastOrNull() ?: "Storage")
                }
            },
        ) { padding ->
            Column(Modifier.padding(padding).fillMaxSize()) {
                // On Android 11 (R) and later, the banner shows while the app isn't the external
                // storage manager for the root; earlier versions never show it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager(STORAGE_ROOT)) {
                    AllFilesAccessBanner(context)
                }
                LazyRow(Modifier.fillMaxWidth().padding(horizontal = 8.dp), breadcrumbState, verticalAlignment = Alignment.CenterVertically) {
                    item { StorageBreadcrumbItem(relParts, pathStack, currentPath, searchQuery, searchActive, scope, isLoading, entries) }
                    // Keys join the index and the name, for example 0/DCIM, so two parts with the
                    // same name stay distinct.
                    items(relParts.size, IndexedItemKey({ i, part -> "$i/$part" }, relParts), IndexedItemType(relParts)) { i ->
                        BreadcrumbItemContent(i, relParts, relParts, pathStack, currentPath, searchQuery, searchActive, scope, isLoading, entries)
                    }
                }
                if (isLoading.value) {
                    Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                } else {
                    // The search filters the loaded list by name, ignoring case, without
                    // reloading; an empty query matches every folder.
                    val shown = entries.value.filter { it.file.name.contains(searchQuery.value, ignoreCase = true) }
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Rows are keyed by absolute path, which is unique within one folder's
                        // listing.
                        items(shown, key = { it.file.absolutePath }) { entry ->
                            LocalFolderRow(entry) {
                                // The tapped folder is pushed before showFolder runs, so
                                // navigateUp can later pop back to the folder shown now.
                                pathStack.value = pathStack.value + entry.file
                                showFolder(currentPath, searchQuery, searchActive, scope, isLoading, entries, entry.file)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LocalFolderRow(entry: LocalEntry, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(entry.file.name) },
        modifier = Modifier.clickable(onClick = onClick),
        supportingContent = { Text("${entry.childCount} items") },
        leadingContent = { Icon(Icons.Default.Folder, null) },
    )
}

/** Goes to the previous folder of [pathStack]; false when already at its first folder. */
internal fun navigateUp(
    pathStack: MutableState<List<File>>,
    currentPath: MutableState<File>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
): Boolean {
    // With one folder left there is nothing to pop, and returning false lets the caller treat Back
    // as leaving the dialog.
    if (pathStack.value.size <= 1) return false
    pathStack.value = pathStack.value.dropLast(1)
    showFolder(currentPath, searchQuery, searchActive, scope, isLoading, entries, pathStack.value.last())
    return true
}

/** Cuts [pathStack] back to [target], or starts it anew there when it isn't on the stack. */
internal fun navigateToBreadcrumb(
    pathStack: MutableState<List<File>>,
    currentPath: MutableState<File>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
    target: File,
) {
    // Paths are compared by absolutePath and the last match wins: a stack [root, A, B] with target
    // A becomes [root, A].
    val index = pathStack.value.indexOfLast { it.absolutePath == target.absolutePath }
    pathStack.value = if (index >= 0) pathStack.value.take(index + 1) else listOf(target)
    showFolder(currentPath, searchQuery, searchActive, scope, isLoading, entries, target)
}

private fun showFolder(
    currentPath: MutableState<File>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
    dir: File,
) {
    currentPath.value = dir
    // Every folder change clears the search, because the query filtered the previous folder's
    // listing.
    searchQuery.value = ""
    searchActive.value = false
    loadFolders(scope, isLoading, entries, dir)
}

/** Lists [dir]'s visible subfolders by name, each with its entry count. */
private fun loadFolders(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
    dir: File,
) {
    // The spinner flag is set before the launch, so the old listing is never shown as if it
    // belonged to the new folder while the scan runs.
    isLoading.value = true
    scope.launch {
        // An unreadable folder makes listFiles return null, which is treated as empty. Dot-named
        // folders are hidden and names sort case-insensitively. Each count is the subfolder's
        // direct entries of any kind, hidden ones included, and 0 when that subfolder is
        // unreadable.
        entries.value = withContext(Dispatchers.IO) {
            (dir.listFiles() ?: emptyArray())
                .filter { it.isDirectory && !it.name.startsWith(".") }
                .sortedBy { it.name.lowercase() }
                .map { LocalEntry(it, it.listFiles()?.size ?: 0) }
        }
        isLoading.value = false
    }
}
