/*
 * Draws the root breadcrumb chip of the storage path row, which takes the explorer back to
 * STORAGE_ROOT.
 */
package com.lordezo.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class StorageBreadcrumbItem(private val relParts: List<String>, private val pathStack: MutableState<List<File>>, private val currentPath: MutableState<File?>, private val scope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val entries: MutableState<List<LocalEntry>>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) { BreadcrumbChip(label = "📱 Storage", active = relParts.isEmpty(), onClick = {
                val storageRoot = STORAGE_ROOT
                pathStack.value = listOf(storageRoot)
                currentPath.value = storageRoot
                loadLocalDir(scope, isLoading, entries, storageRoot)
            }) }
}
