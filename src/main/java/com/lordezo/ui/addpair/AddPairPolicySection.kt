/*
 * Renders the sync policy choices of the add-pair form as three radio groups, one each for
 * direction, conflict resolution and deletion behaviour. Each group lists every entry of its enum
 * and marks the one held in the shared UI state. Selections go back to the view model. The class
 * only wraps the private composable so callers can draw it inside a column.
 */
package com.lordezo.ui.addpair

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lordezo.domain.model.ConflictStrategy
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.SyncDirection

internal class AddPairPolicySection(
    private val state: State<AddPairUiState>,
    private val model: AddPairViewModel,
) {
    @Composable
    fun ColumnScope.Content() {
        AddPairPolicySection(state, model)
    }
}

@Composable
private fun ColumnScope.AddPairPolicySection(
    state: State<AddPairUiState>,
    model: AddPairViewModel,
) {
    RadioGroup(
        label = "Direction",
        options = SyncDirection.entries,
        selected = state.value.syncDirection,
        onSelect = { model.setDirection(it) },
        labelOf = { "${it.label}  —  ${it.description}" },
    )

    Spacer(Modifier.height(8.dp))

    // Unlike the other two groups, conflict strategy is written straight into the state with a
    // copy rather than through a dedicated setter.
    RadioGroup(
        label = "Conflict resolution",
        options = ConflictStrategy.entries,
        selected = state.value.conflictStrategy,
        onSelect = { model.update { u -> u.copy(conflictStrategy = it) } },
        labelOf = { it.label },
    )

    Spacer(Modifier.height(8.dp))

    RadioGroup(
        label = "Deletion behaviour",
        options = DeleteBehavior.entries,
        selected = state.value.deleteBehavior,
        onSelect = { model.setDeleteBehavior(it) },
        labelOf = { "${it.label}  —  ${it.description}" },
    )
}
