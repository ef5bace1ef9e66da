/*
 * A click handler that jumps the browser to one breadcrumb's directory by passing the shared
 * navigation, search, loading and entries states to navigateToBreadcrumb. It keeps its target as a
 * path string and builds a new File from it on each click.
 */
package com.lordezo.ui.browser

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Implementing Function0 lets an instance stand wherever a () -> Unit callback is expected.
 */
internal class BreadcrumbPartClick(
    private val partPath: String,
    private val pathStack: MutableState<List<File>>,
    private val currentPath: MutableState<File>,
    private val searchQuery: MutableState<String>,
    private val searchActive: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val entries: MutableState<List<LocalEntry>>,
) : Function0<Unit> {
    override fun invoke() {
        navigateToBreadcrumb(
            pathStack,
            currentPath,
            searchQuery,
            searchActive,
            scope,
            isLoading,
            entries,
            File(partPath),
        )
    }
}
