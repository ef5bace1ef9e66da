/*
 * Renders a horizontally scrollable path bar: a root item first, then, for each path segment, a
 * chevron followed by a chip that navigates the view model to that segment's absolute path. The
 * caller passes in breadcrumbState, so the scroll position is held outside this composable.
 */
package com.lordezo.ui.browser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun BreadcrumbRow(
    breadcrumbState: LazyListState,
    segments: List<String>,
    vm: RemoteBrowserViewModel,
) {
    LazyRow(
        state = breadcrumbState,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The root item is emitted before the segments, so segment idx sits at list position idx +
        // 1.
        item { RootBreadcrumbItem(segments, vm) }

        itemsIndexed(segments) { idx, seg ->
            Icon(
                Icons.Default.ChevronRight, null,
                modifier = Modifier.size(14.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Joins the first idx + 1 segments; for segments [a, b, c] and idx 1 this gives /a/b.
            val fullPath = "/" + segments.take(idx + 1).joinToString("/")
            // Only the last segment, the folder currently shown, is marked active.
            BreadcrumbChip(
                name       = seg,
                isActive   = idx == segments.lastIndex,
                onClick    = BreadcrumbNavigateAction(vm, fullPath),
            )
        }
    }
}
