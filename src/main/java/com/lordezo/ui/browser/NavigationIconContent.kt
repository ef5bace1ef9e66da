/*
 * Renders the top bar's back button, which passes all browser state to navigateUp and dismisses
 * the dialog only when that call returns false.
 */
package com.lordezo.ui.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun NavigationIconContent(
    onDismiss: () -> Unit,
    pathStack: MutableState<List<File>>,
    currentPath: MutableState<File>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    entries: MutableState<List<LocalEntry>>
) {
    // Leaves the current folder; closes the dialog when already at the top.
    IconButton(
        onClick = {
            if (!navigateUp(pathStack, currentPath, searchQuery, searchActive, scope,
                    isLoading, entries)) {
                // A true result means navigateUp handled the press, so the dialog stays open.
                onDismiss()
            }
        }
    ) {
        // Accessibility services read this description aloud.
        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
    }
}
