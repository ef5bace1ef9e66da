/*
 * Click handler for one remote entry, invoked as a no-argument function: directories navigate the
 * remote browser, other entries open through the files view model under the captured account id.
 */
package com.lordezo.ui.files

import com.lordezo.domain.model.RemoteFile
import com.lordezo.ui.browser.RemoteBrowserViewModel

internal class CloudEntryClick(
    private val entry: RemoteFile,
    private val cloudVm: RemoteBrowserViewModel,
    private val vm: FilesViewModel,
    private val selectedAccountId: Long
) : () -> Unit {
    public override fun invoke() {
        if (entry.isDirectory) {
            cloudVm.navigateTo(entry.path)
        } else {
            vm.openCloudFile(selectedAccountId, entry.path)
        }
    }
}
