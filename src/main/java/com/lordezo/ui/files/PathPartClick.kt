package com.lordezo.ui.files

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Moves stack, current path and listing to partFile together.
 */
internal class PathPartClick(private val partFile: File, private val pathStack: MutableState<List<File>>, private val currentPath: MutableState<File?>, private val scope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val entries: MutableState<List<LocalEntry>>) : Function0<Unit> {
    override fun invoke() {
        val stack = pathStack.value
        val pathAbsolute = partFile.absolutePath
        // Matches by absolute path and keeps the last match, so with duplicate entries the stack
        // is cut at the deepest one.
        val index = stack.indexOfLast { it.absolutePath == pathAbsolute }
        // Cut the stack back to the clicked part, or start a new stack from it if it isn't there.
        val newStack = if (index >= 0) pathStack.value.take(index + 1) else listOf<File>(partFile)
        pathStack.value = newStack
        currentPath.value = partFile
        loadLocalDir(scope, isLoading, entries, partFile)
    }
}
