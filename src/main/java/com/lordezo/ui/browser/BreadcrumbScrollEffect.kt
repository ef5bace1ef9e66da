/*
 * Scrolls a breadcrumb lazy list to the item indexed by the number of path parts, either as a
 * LaunchedEffect block or as a direct suspend call.
 */
package com.lordezo.ui.browser

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class BreadcrumbScrollEffect(
    private val breadcrumbState: LazyListState,
    private val relParts: List<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Offset 0 aligns the target item's start with the list's start.
        breadcrumbState.animateScrollToItem(maxOf(0, relParts.size), 0)
    }

    /**
     * Targets index relParts.size, e.g. 3 for three parts, never below 0.
     */
    suspend operator fun invoke() { breadcrumbState.animateScrollToItem(maxOf(0, relParts.size)) }
}
