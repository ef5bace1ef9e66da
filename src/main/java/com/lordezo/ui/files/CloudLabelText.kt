/*
 * Shows a cloud label as a single line of text, cut off with an ellipsis when it is too long.
 */
package com.lordezo.ui.files

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class CloudLabelText(private val cloudLabel: String) {
    @Composable
    operator fun invoke() { Text(text = cloudLabel, overflow = TextOverflow.Ellipsis, maxLines = 1) }
}
