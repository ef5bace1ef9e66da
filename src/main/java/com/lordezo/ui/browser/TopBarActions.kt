package com.lordezo.ui.browser

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Toggling search off also clears the current query.
@Composable
internal fun RowScope.TopBarActions(searchActive: MutableState<Boolean>, searchQuery: MutableState<String>, showNewFolderDialog: MutableState<Boolean>) { IconButton(onClick = { searchActive.value = !searchActive.value; if (!searchActive.value) searchQuery.value = "" }) { SearchIcon(searchActive) }; IconButton(onClick = { showNewFolderDialog.value = true }) { Icon(Icons.Default.CreateNewFolder, contentDescription = "New Folder") } }
