/*
 * Chooses the search toggle's icon from the shared flag: a close icon while searching, a search
 * icon otherwise; the accessibility label stays "Search" in both states.
 */
package com.lordezo.ui.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SearchIconContent(searchActive: MutableState<Boolean>) {
    Icon(
        if (searchActive.value) Icons.Default.Close else Icons.Default.Search,
        contentDescription = "Search"
    )
}
