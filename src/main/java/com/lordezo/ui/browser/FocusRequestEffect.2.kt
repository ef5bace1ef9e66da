package com.lordezo.ui.browser

import androidx.compose.ui.focus.FocusRequester

/**
 * Called from a LaunchedEffect, after Modifier.focusRequester has attached this requester.
 */
internal class FocusRequestEffect(private val focusRequester: FocusRequester) { suspend operator fun invoke() { focusRequester.requestFocus() } }
