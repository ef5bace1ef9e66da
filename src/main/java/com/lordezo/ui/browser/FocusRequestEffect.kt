/*
 * Requests focus on the held requester when run, either as a LaunchedEffect block or through the
 * plain suspend call.
 */
package com.lordezo.ui.browser

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class FocusRequestEffect(private val focusRequester: FocusRequester) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        focusRequester.requestFocus()
    }

    suspend operator fun invoke() { focusRequester.requestFocus() }
}
