/*
 * Draws one breadcrumb segment in a lazy row: a chevron separator, then a chip for the path part
 * at the given index. Tapping the chip opens the folder made of that part and all the parts before
 * it. PathPartClick does this using the path stack, current path, loading flag and entries state.
 */
package com.lordezo.ui.files

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class ItemsIndexedItem(private val items: List<String>, private val relParts: List<String>, private val pathStack: MutableState<List<File>>, private val currentPath: MutableState<File?>, private val scope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val entries: MutableState<List<LocalEntry>>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) { val part = items[index]
                Icon(Icons.Default.ChevronRight, contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                // Joins the first index + 1 parts under STORAGE_ROOT. For example, parts [DCIM,
                // Camera] with index 0 give STORAGE_ROOT/DCIM.
                val accumulatedPath = File(STORAGE_ROOT, relParts.take(index + 1).joinToString(separator = "/"))
                // Only the chip for the last relative part is marked active.
                BreadcrumbChip(label = part, active = index == relParts.lastIndex, onClick = PathPartClick(accumulatedPath, pathStack, currentPath, scope, isLoading, entries)) }
}
