/*
 * Holds fixed composable lambdas for the conflict screen: back and menu icons with spoken
 * descriptions, three bulk-action texts, and three per-conflict labels in small label style. Each
 * is a val on a single object, so it is created once and every caller reuses it instead of
 * rebuilding it on each composition.
 */
package com.lordezo.ui.conflict

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ConflictScreenKt` {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back"
        )
    }

    internal val menuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "Menu"
        )
    }

    internal val keepAllLocalText: @Composable () -> Unit = {
        Text("Keep all local")
    }

    internal val keepAllRemoteText: @Composable () -> Unit = {
        Text("Keep all remote")
    }

    internal val keepBothRenameText: @Composable () -> Unit = {
        Text("Keep both (rename)")
    }

    /**
     * The RowScope receiver lets this label and the next two fill a row-scoped content slot, and
     * labelSmall is read from the enclosing MaterialTheme when the label is composed.
     */
    internal val keepLocalLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Keep Local",
            style = MaterialTheme.typography.labelSmall
        )
    }

    internal val keepRemoteLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Keep Remote", style = MaterialTheme.typography.labelSmall)
    }

    internal val keepBothLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Keep Both", style = MaterialTheme.typography.labelSmall)
    }
}
