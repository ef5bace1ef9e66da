package com.lordezo.ui.files

import android.os.Environment
import android.webkit.MimeTypeMap
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Top of the device explorer: the shared external storage the FileProvider's external-path covers. */
internal val STORAGE_ROOT: File get() = Environment.getExternalStorageDirectory()

/** Lists [dir] off the main thread into [entries], with [isLoading] set meanwhile. */
internal fun loadLocalDir(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
    dir: File,
) {
    scope.launch {
        isLoading.value = true
        entries.value = withContext(Dispatchers.IO, LocalExplorerLoadDirResult(dir))
        isLoading.value = false
    }
}

/** Opens [dir] below the current folder: pushes it on the stack and closes the search. */
internal fun navigateLocal(
    currentPath: MutableState<File?>,
    pathStack: MutableState<List<File>>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
    dir: File,
) {
    pathStack.value = pathStack.value + dir
    currentPath.value = dir
    searchQuery.value = ""
    searchActive.value = false
    loadLocalDir(scope, isLoading, entries, dir)
}

/** The local "up": back to the previous folder on the stack; nothing at the stack's first folder. */
internal fun navigateLocalUp(
    currentPath: MutableState<File?>,
    pathStack: MutableState<List<File>>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
) {
    val stack = pathStack.value
    if (stack.size <= 1) return
    pathStack.value = stack.dropLast(2)
    navigateLocal(currentPath, pathStack, searchQuery, searchActive, scope, isLoading, entries, stack[stack.lastIndex - 1])
}

/** MIME type from the file name's extension, or any type when it is unknown. */
internal fun mimeType(name: String): String =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
        ?: "*/*"
