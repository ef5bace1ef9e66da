package com.lordezo.ui.conflict

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$ConflictScreenKt` {
    /**
     * Each lambda is built once when the object loads, then reused on every call.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back"
        )
    }

    internal val `lambda-2`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "Menu"
        )
    }

    internal val `lambda-3`: @Composable () -> Unit = {
        Text("Keep all local")
    }

    internal val `lambda-4`: @Composable () -> Unit = {
        Text("Keep all remote")
    }

    internal val `lambda-5`: @Composable () -> Unit = {
        Text("Keep both (rename)")
    }

    /**
     * These take a RowScope receiver, so they only fit slots laid out inside a Row.
     */
    internal val `lambda-6`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Keep Local",
            style = MaterialTheme.typography.labelSmall
        )
    }

    internal val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text(text = "Keep Remote", style = MaterialTheme.typography.labelSmall)
    }

    internal val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text(text = "Keep Both", style = MaterialTheme.typography.labelSmall)
    }
}
