package com.lordezo.ui.browser

import com.lordezo.domain.model.RemoteFile

/** onClick for a folder row — navigates into a dir or
 *  selects a file's parent folder. */
internal class FolderSelectAction(
    private val entry   : RemoteFile,
    private val vm      : RemoteBrowserViewModel,
    private val onSelect: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // For files, "/dir/a.txt" selects "/dir"; "/a.txt" leaves blank, which becomes "/".
        if (entry.isDirectory) vm.navigateTo(entry.path)
        else onSelect(entry.path.substringBeforeLast('/').ifBlank { "/" })
    }
}
