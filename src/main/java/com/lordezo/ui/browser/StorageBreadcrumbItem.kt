/*
 * Renders the root chip of the breadcrumb row, which takes the browser back to STORAGE_ROOT
 * through navigateToBreadcrumb using the shared browser state. The chip is active only when there
 * are no relative path parts, meaning the current directory is the root itself.
 */
package com.lordezo.ui.browser

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.File

@Composable
internal fun StorageBreadcrumbItem(
    relParts: List<String>,
    pathStack: MutableState<List<File>>,
    currentPath: MutableState<File>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>,
) {
    // The target is always STORAGE_ROOT, so the click handler needs no per-segment path, unlike
    // BreadcrumbPartClick.
    BreadcrumbChip(
        name = "📱 Storage",
        isActive = relParts.isEmpty(),
        onClick = {
            navigateToBreadcrumb(
                pathStack,
                currentPath,
                searchQuery,
                searchActive,
                scope,
                isLoading,
                entries,
                STORAGE_ROOT,
            )
        },
    )
}
