/*
 * Adds a search button to a lazy row, after a 4 dp spacer. Tapping the button only sets the
 * search-active flag to true.
 */
package com.lordezo.ui.files

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SearchIconItem(private val searchActive: MutableState<Boolean>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) { Spacer(Modifier.width(4.dp))
                // Remembering the lambda keeps one onClick instance across recompositions, so it
                // keeps pointing at the searchActive state from the first composition.
                val onSearchClick = remember { { searchActive.value = true } }
                IconButton(onClick = onSearchClick, modifier = Modifier.size(28.dp)) { Icon(Icons.Default.Search, contentDescription = "Search") } }
}
