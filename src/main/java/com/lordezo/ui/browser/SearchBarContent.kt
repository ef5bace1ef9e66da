/*
 * Fills the top bar title slot, driven by two shared states: a borderless single-line search field
 * while searchActive is true, otherwise a "Choose Folder" heading. The field writes every
 * keystroke straight into searchQuery, so anything reading that state sees the query live, without
 * waiting for a submit.
 */
package com.lordezo.ui.browser

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction

/**
 * The FocusRequester and the LaunchedEffect live inside the active branch. Each time search is
 * switched on, both are created again and the effect runs once against the requester attached to
 * the field. The IME Search key has an empty handler, so pressing it does nothing beyond the
 * keystroke updates.
 */
@Composable
internal fun SearchBarContent(searchActive: MutableState<Boolean>, searchQuery: MutableState<String>) { if (searchActive.value) { val focusRequester = remember { FocusRequester() }; LaunchedEffect(Unit) { FocusRequestEffect(focusRequester).invoke() }; OutlinedTextField(value = searchQuery.value, onValueChange = { searchQuery.value = it }, modifier = Modifier.fillMaxWidth().focusRequester(focusRequester), placeholder = { Text("Search") }, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), keyboardActions = KeyboardActions(onSearch = {}), singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent)) } else Text(text = "Choose Folder", style = MaterialTheme.typography.titleMedium) }
