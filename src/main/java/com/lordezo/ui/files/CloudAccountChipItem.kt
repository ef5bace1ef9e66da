package com.lordezo.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.ui.browser.RemoteBrowserViewModel

/**
 * Content for one item in a lazy list of account chips. The index must be inside items. A click
 * selects the account and loads its files.
 */
private class CloudAccountChipItem(
    private val items: List<CloudAccountEntity>,
    private val selectedAccountId: Long,
    private val onAccountSelect: (CloudAccountEntity) -> Unit,
    private val cloudVm: RemoteBrowserViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val account = items[index]
        // Only the chip whose id equals selectedAccountId shows as selected. An unknown legacy
        // type leaves the label color unspecified.
        FilterChip(
            selected = account.id == selectedAccountId,
            onClick = {
                onAccountSelect(account)
                cloudVm.loadFiles(account.id)
            },
            label = {
                val providerInfo = CloudProvider.fromLegacyType(account.type)
                Text(
                    text = account.name,
                    color = if (providerInfo != null) providerInfo.color else Color.Unspecified
                )
            },
            leadingIcon = {
                Icon(Icons.Default.AccountCircle, contentDescription = null)
            }
        )
    }
}
