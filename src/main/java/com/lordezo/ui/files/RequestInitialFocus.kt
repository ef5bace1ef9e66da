/*
 * Moves focus to the component the given requester is attached to.
 */
package com.lordezo.ui.files

import androidx.compose.ui.focus.FocusRequester

private fun requestInitialFocus(focusRequester: FocusRequester) { 
    focusRequester.requestFocus()
}
