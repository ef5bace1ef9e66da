/*
 * A function object over the shared tab index, usable where the cloud segment's icon content is
 * expected. SegmentedButtonDefaults.Icon swaps in the cloud icon when the index equals 1 and shows
 * its inactive content for any other value.
 */
package com.lordezo.ui.files

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Same pattern as the Device tab: the cloud icon appears only while activeTab holds 1, never for other
 * values.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class CloudTabIcon(private val activeTab: MutableState<Int>) {
    @Composable
    operator fun invoke() { SegmentedButtonDefaults.Icon(active = activeTab.value == 1, activeContent = { Icon(Icons.Default.Cloud, contentDescription = null) }) }
}
