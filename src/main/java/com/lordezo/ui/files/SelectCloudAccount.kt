/*
 * Click action for choosing a cloud account: it reports the account id to the caller, then starts
 * the remote browser at "/" for that account.
 */
package com.lordezo.ui.files

import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.ui.browser.RemoteBrowserViewModel

internal class SelectCloudAccount(
    private val onAccountSelect: (Long) -> Unit,
    private val acct: CloudAccountEntity,
    private val cloudVm: RemoteBrowserViewModel
) : () -> Unit {
    public override fun invoke() {
        onAccountSelect(acct.id)
        cloudVm.init(acct.id, "/")
    }
}
