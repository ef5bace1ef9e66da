package com.lordezo.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lordezo.domain.model.RemoteFile
import com.lordezo.ui.browser.RemoteBrowserViewModel

private class CloudFileItemContent(
    private val items: List<RemoteFile>,
    private val cloudVm: RemoteBrowserViewModel,
    private val vm: FilesViewModel,
    private val selectedAccountId: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val file = items[index]
        CloudFileItem(
            file = file,
            onClick = {
                if (file.isFolder) {
                    // A folder with an empty path falls back to its name under the root, e.g. name
                    // "Docs" gives "/Docs".
                    cloudVm.navigateToPath(file.path.ifEmpty { "/" + file.name })
                } else {
                    // Files download from the account this item was built with.
                    vm.downloadCloudFile(selectedAccountId, file)
                }
            }
        )
    }
}
