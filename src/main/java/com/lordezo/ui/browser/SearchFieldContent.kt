/*
 * Swaps the top bar title between a plain heading and a borderless search field bound to the
 * shared query state; entering search mode focuses the field at once through FocusRequestEffect.
 */
package com.lordezo.ui.browser

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction

/** Top bar title: the search field while searching, otherwise the dialog title. */
@Composable
internal fun SearchFieldContent(
    searchActive: MutableState<Boolean>,
    searchQuery: MutableState<String>
) {
    if (searchActive.value) {
        // The requester is remembered only inside the search branch, so leaving search mode
        // discards it and reopening creates a fresh one.
        val searchFocusRequester = androidx.compose.runtime.remember {
            androidx.compose.ui.focus.FocusRequester()
        }
        // With the constant Unit key, the effect runs once each time the field enters composition,
        // after the focusRequester modifier below is attached, and not on each keystroke.
        androidx.compose.runtime.LaunchedEffect(Unit, FocusRequestEffect(searchFocusRequester))
        // Every edit writes straight into searchQuery; the IME Search action does nothing, so
        // pressing it leaves the text as typed.
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(searchFocusRequester),
            placeholder = { androidx.compose.material3.Text("Search...") },
            singleLine = true,
            keyboardOptions =
                androidx.compose.foundation.text.KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
            keyboardActions =
                androidx.compose.foundation.text.KeyboardActions(
                    onSearch = { }
                ),
            colors =
                OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = androidx.compose.ui.graphics.Color.Transparent,
                    unfocusedBorderColor = androidx.compose.ui.graphics.Color.Transparent
                )
        )
    } else {
        androidx.compose.material3.Text(
            "Choose Local Folder",
            style = MaterialTheme.typography.titleMedium
        )
    }
}
