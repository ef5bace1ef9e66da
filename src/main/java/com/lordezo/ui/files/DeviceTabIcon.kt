/*
 * A function object over the shared tab index for the device segment's icon slot.
 * SegmentedButtonDefaults.Icon shows the phone icon while the index is 0 and its inactive content
 * for any other value, including 1 for the cloud tab.
 */
package com.lordezo.ui.files

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Shows the phone icon only while tab 0 is selected; reading activeTab.value here redraws it
 * whenever the tab changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class DeviceTabIcon(private val activeTab: MutableState<Int>) {
    @Composable
    operator fun invoke() { SegmentedButtonDefaults.Icon(active = activeTab.value == 0, activeContent = { Icon(Icons.Default.PhoneAndroid, contentDescription = null) }) }
}
