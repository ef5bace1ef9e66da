package com.lordezo.ui.files

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollBreadcrumbToEnd(state: LazyListState, relParts: List<String>) {
    // Targets index relParts.size: with three parts it scrolls to item 3, one past their indices
    // 0..2.
    val lastBreadcrumbIndex = maxOf(0, relParts.size)
    state.animateScrollToItem(lastBreadcrumbIndex)
}
