package com.lordezo.ui.browser

import androidx.compose.foundation.lazy.LazyListState

/**
 * Targets index segments.size, e.g. 3 for three segments, never below 0.
 */
internal class BreadcrumbScrollEffect(private val breadcrumbState: LazyListState, private val segments: List<String>) { suspend operator fun invoke() { breadcrumbState.animateScrollToItem(maxOf(0, segments.size)) } }
