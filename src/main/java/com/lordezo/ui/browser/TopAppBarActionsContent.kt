/*
 * Adds the search toggle to the top bar row, flipping the shared search flag on each press.
 */
package com.lordezo.ui.browser

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.TopAppBarActionsContent(
    searchActive: MutableState<Boolean>,
    searchQuery: MutableState<String>
) {
    // Turning search off clears the query, so reopening starts with an empty field.
    IconButton(
        onClick = {
            searchActive.value = !searchActive.value
            if (!searchActive.value) searchQuery.value = ""
        }
    ) {
        SearchIconContent(searchActive)
    }
}
