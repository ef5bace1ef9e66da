/*
 * Shows one cloud account as a filter chip at a lazy-list index, highlighting the selected account
 * and passing clicks to SelectCloudAccount together with the select callback and the browser view
 * model. The label comes from CloudAccountLabel and the leading icon is the same for every
 * account.
 */
package com.lordezo.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.ui.browser.RemoteBrowserViewModel

/**
 * The selected id is fixed at construction, so a changed selection needs a new instance to move
 * the highlight.
 */
internal class CloudAccountChipItem(
    private val items: List<CloudAccountEntity>,
    private val selectedAccountId: Long,
    private val onAccountSelect: (Long) -> Unit,
    private val cloudVm: RemoteBrowserViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val account = items[index]
        // Only the chip whose id equals selectedAccountId shows as selected.
        FilterChip(
            selected = account.id == selectedAccountId,
            onClick = SelectCloudAccount(onAccountSelect, account, cloudVm),
            label = { CloudAccountLabel(account) },
            leadingIcon = {
                Icon(Icons.Default.AccountCircle, contentDescription = null)
            }
        )
    }
}
