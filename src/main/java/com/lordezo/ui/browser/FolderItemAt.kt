package com.lordezo.ui.browser

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lordezo.domain.model.RemoteFile

/** List item showing the folder row at index [i] of [items]. */
@Composable
internal fun LazyItemScope.FolderItemAt(
    items: List<RemoteFile>,
    i: Int,
    vm: RemoteBrowserViewModel,
    onSelect: (String) -> Unit,
) {
    // i must be in range; each composition builds a new FolderSelectAction.
    val entry = items[i]
    FolderItem(entry, FolderSelectAction(entry, vm, onSelect))
}
