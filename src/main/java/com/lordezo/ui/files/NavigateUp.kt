package com.lordezo.ui.files

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class NavigateUp(
    private val currentPath: MutableState<File?>,
    private val pathStack: MutableState<List<File>>,
    private val searchQuery: MutableState<String>,
    private val searchActive: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val entries: MutableState<List<LocalEntry>>
) : () -> Any? {
    /**
     * Passes the seven captured values to navigateLocalUp in constructor order, with scope fifth.
     * Reordering the constructor parameters changes which value each argument receives.
     */
    public override fun invoke(): Any? {
        return navigateLocalUp(currentPath, pathStack, searchQuery, searchActive, scope, isLoading, entries)
    }
}
