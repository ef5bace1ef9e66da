/*
 * Two independent switches control sync notifications. Each is bound to one boolean of
 * AddPairUiState and written back through vm.update with a copied state.
 */
package com.lordezo.ui.addpair

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Notifications
@Composable
internal fun ColumnScope.NotificationSection(
    state: State<AddPairUiState>,
    vm: AddPairViewModel
) {
    ToggleRow(
        label       = "Notify on sync complete",
        description = "Show notification when sync finishes successfully",
        checked     = state.value.notifyOnComplete
    ) { vm.update { s -> s.copy(notifyOnComplete = it) } }

    // This flag is separate from notifyOnComplete, so both, either or neither may be on.
    ToggleRow(
        label       = "Notify on errors",
        description = "Show notification when sync encounters errors",
        checked     = state.value.notifyOnError
    ) { vm.update { s -> s.copy(notifyOnError = it) } }
}
