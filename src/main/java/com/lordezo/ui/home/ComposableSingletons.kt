/*
 * Keeps prebuilt composable lambdas for the home screen so callers share one instance of each
 * instead of building new ones. Every field is a mutable var, so reassigning one changes what all
 * later readers receive.
 */
package com.lordezo.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable lambdas of the home screen that capture nothing and are therefore shared.
 */
internal object `ComposableSingletons$HomeScreenKt` {

    /**
     * Trailing list item leaving room below the last entry.
     */
    internal var listEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(80.dp))
    }

    /**
     * Empty content.
     */
    internal var emptyContent: @Composable () -> Unit = {}

    /**
     * Pause icon drawn at 18 dp; its description "Pause sync" is the text accessibility services
     * announce.
     */
    internal var pauseIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Pause,
            "Pause sync",
            Modifier.size(18.dp)
        )
    }

    /**
     * Same 18 dp size as the pause icon, so swapping between the two keeps the layout steady.
     */
    internal var resumeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.PlayArrow,
            "Resume sync",
            Modifier.size(18.dp)
        )
    }

    /**
     * The RowScope receiver lets this be passed straight into a slot that lays its content out in
     * a row.
     */
    internal var addPairLabel: @Composable RowScope.() -> Unit = {
        Text("Add Sync Pair")
    }
}
