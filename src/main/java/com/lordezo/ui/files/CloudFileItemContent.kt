package com.lordezo.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lordezo.domain.model.RemoteFile
import com.lordezo.ui.browser.RemoteBrowserViewModel

internal class CloudFileItemContent(
    private val items: List<RemoteFile>,
    private val cloudVm: RemoteBrowserViewModel,
    private val vm: FilesViewModel,
    private val selectedAccountId: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val file = items[index]
        // Folders open in the browser; files download from the account this item was built with.
        CloudFileItem(file = file, onClick = CloudEntryClick(file, cloudVm, vm, selectedAccountId))
    }
}
