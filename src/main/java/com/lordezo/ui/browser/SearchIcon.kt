/*
 * Switches the search toggle glyph with the shared flag, showing Close while search is active and
 * Search otherwise.
 */
package com.lordezo.ui.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Reading searchActive.value here makes the icon recompose whenever the flag flips.
 */
@Composable
internal fun SearchIcon(searchActive: MutableState<Boolean>) { Icon(imageVector = if (searchActive.value) Icons.Default.Close else Icons.Default.Search, contentDescription = "Search") }
