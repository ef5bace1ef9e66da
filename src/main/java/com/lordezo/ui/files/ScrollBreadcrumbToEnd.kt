/*
 * Animates the breadcrumb list to the item whose index equals the segment count.
 */
package com.lordezo.ui.files

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollBreadcrumbToEnd(breadcrumbState: LazyListState, segs: List<String>) { 
    breadcrumbState.animateScrollToItem(maxOf(0, segs.size))
}
