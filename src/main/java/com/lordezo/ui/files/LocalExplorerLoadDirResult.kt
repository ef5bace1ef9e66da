/*
 * Lists a directory as LocalEntry values, hiding names that start with a dot, with directories
 * first and then case-insensitive name order.
 */
package com.lordezo.ui.files

import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class LocalExplorerLoadDirResult(private val dir: File) : suspend (CoroutineScope) -> List<LocalEntry> {
    override suspend fun invoke(scope: CoroutineScope): List<LocalEntry> {
        // listFiles returns null for a missing or unreadable directory, which yields an empty
        // list.
        val files = dir.listFiles() ?: return emptyList()
        return files
            .filter { !it.name.startsWith(".") }
            .sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
            .map { f ->
                if (f.isDirectory) LocalEntry(f, true, f.listFiles()?.size ?: 0)
                else LocalEntry(f, false, sizeBytes = f.length())
            }
    }
}
