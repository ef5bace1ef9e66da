/*
 * Renders a small search icon button, preceded by a 4dp gap, that switches a search flag on. The
 * caller owns the MutableState, so the write recomposes whatever reads it.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.SearchIconButton(searchActive: MutableState<Boolean>) {
    Spacer(modifier = Modifier.width(4.dp))
    IconButton(
        onClick = { searchActive.value = true },
        modifier = Modifier.size(28.dp),
        content = { Icon(Icons.Default.Search, contentDescription = null) }
    )
}
