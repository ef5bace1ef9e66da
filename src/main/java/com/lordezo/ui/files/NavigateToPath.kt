/*
 * Wraps a string path as a no-argument action that sends the local explorer to that folder through
 * navigateLocal. It passes along the current path, path stack, search query, search flag, loading
 * flag and entries state.
 */
package com.lordezo.ui.files

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class NavigateToPath(private val path: String, private val currentPath: MutableState<File?>, private val pathStack: MutableState<List<File>>, private val searchQuery: MutableState<String>, private val searchActive: MutableState<Boolean>, private val scope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val entries: MutableState<List<LocalEntry>>) : Function0<Unit> {
    override fun invoke() { navigateLocal(currentPath, pathStack, searchQuery, searchActive, scope, isLoading, entries, File(path)) }
}
