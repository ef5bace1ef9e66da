/*
 * Renders a cloud account's display name as text limited to a single line.
 */
package com.lordezo.ui.files

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lordezo.data.db.entities.CloudAccountEntity

@Composable 
internal fun CloudAccountLabel(acct: CloudAccountEntity) {
    Text(text = acct.displayName, maxLines = 1)
}
