/*
 * Draws the select button's contents inside the caller's Row: a 20 dp check icon, an 8 dp gap,
 * then a semibold title naming the current folder in quotes.
 */
package com.lordezo.ui.browser

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Row-scoped icon + label of the select button. */
@Composable
internal fun RowScope.SelectButtonLabel(
    currentFolderName: String,
) {
    // The icon has a null content description, so accessibility services skip it and only the text
    // is read.
    Icon(
        Icons.Default.CheckCircle, null, Modifier.size(20.dp),
    )
    Spacer(Modifier.width(8.dp))
    // For a folder named docs the label reads Select  "docs", with two spaces before the quote.
    Text(
        text       = "Select  \"$currentFolderName\"",
        fontWeight = FontWeight.SemiBold,
        style      = MaterialTheme.typography.titleSmall,
    )
}
