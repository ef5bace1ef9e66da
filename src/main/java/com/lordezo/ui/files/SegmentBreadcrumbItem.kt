/*
 * Draws one breadcrumb entry for a path segment: a chevron separator, then a chip that navigates
 * the remote browser to the path up to and including that segment.
 */
package com.lordezo.ui.files

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lordezo.ui.browser.RemoteBrowserViewModel

@Composable
internal fun LazyItemScope.SegmentBreadcrumbItem(index: Int, items: List<String>, segments: List<String>, cloudVm: RemoteBrowserViewModel) {
    // The label comes from items while the navigation path comes from segments, both read at the
    // same index.
    val segment = items[index]
    Icon(
        imageVector = Icons.Default.ChevronRight,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // Path of this segment: the first (index + 1) segments joined under the root
    val segPath = "/" + segments.take(index + 1).joinToString("/")
    // Only the chip for the last segment is active; with segments [a, b, c] and index 1 the path
    // is "/a/b" and the chip is inactive.
    BreadcrumbChip(label = segment, active = index == segments.lastIndex) {
        cloudVm.navigateToBreadcrumb(segPath)
    }
}
