/*
 * Shows the breadcrumb's home chip, which always navigates to the root path "/".
 */
package com.lordezo.ui.browser

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The second chip argument is true only when the segment list is empty, that is, at the root.
 */
@Composable
internal fun LazyItemScope.RootBreadcrumbItem(segments: List<String>, model: RemoteBrowserViewModel) { BreadcrumbChip("\u2302", segments.isEmpty(), { model.navigateToBreadcrumb("/") }) }
