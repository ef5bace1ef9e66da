/*
 * Moves input focus to whatever the given FocusRequester is attached to.
 */
package com.lordezo.ui.files

import androidx.compose.ui.focus.FocusRequester

internal fun requestExplorerFocus(focusRequester: FocusRequester) { focusRequester.requestFocus() }
