/*
 * Renders one path segment of the breadcrumb row inside a lazy list: a chevron separator followed
 * by a chip for that segment. The chip's target directory is rebuilt from the segment's position
 * and handed, together with the shared browser state, to BreadcrumbPartClick.
 */
package com.lordezo.ui.browser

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

@Composable
internal fun LazyItemScope.BreadcrumbItemContent(
    index: Int,
    items: List<Any?>,
    relParts: List<String>,
    pathStack: MutableState<List<File>>,
    currentPath: MutableState<File>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
) {
    // The item at this index must be a String, otherwise the cast throws ClassCastException.
    val part = items[index] as String
    Icon(
        Icons.Default.ChevronRight,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The path joins the first index+1 parts onto the root; for example, relParts [Music, Rock,
    // Live] with index 1 gives "<root>/Music/Rock".
    val partPath = "${STORAGE_ROOT.absolutePath}/${relParts.take(index + 1).joinToString("/")}"
    // Only the last segment is marked active, since it is the current directory.
    BreadcrumbChip(
        name = part,
        isActive = index == relParts.lastIndex,
        onClick =
            BreadcrumbPartClick(partPath, pathStack, currentPath, searchQuery, searchActive, scope, isLoading, entries),
    )
}
