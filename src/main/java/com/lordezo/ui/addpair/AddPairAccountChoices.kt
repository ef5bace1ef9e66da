/*
 * Renders one segmented button per cloud account inside a row scope the caller supplies, and marks
 * as selected the button whose account id equals selectedAccountId. A click goes through
 * updateAccount to the view model, and the highlight changes only when the observed state reflects
 * the new selection.
 */
package com.lordezo.ui.addpair

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lordezo.data.db.entities.CloudAccountEntity

internal class AddPairAccountChoices(
    private val state: State<AddPairUiState>,
    private val vm: AddPairViewModel,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(row: SingleChoiceSegmentedButtonRowScope) {
        // itemShape(index, size) rounds only the outer corners of the first and last buttons, so
        // with three accounts index 0 and index 2 get the rounded ends. An empty account list
        // renders no buttons.
        state.value.accounts.forEachIndexed { index, acct: CloudAccountEntity ->
            row.SegmentedButton(
                selected = state.value.selectedAccountId == acct.id,
                onClick = { updateAccount(vm, acct) },
                shape = SegmentedButtonDefaults.itemShape(
                    index,
                    state.value.accounts.size
                ),
                label = { Text(acct.displayName, maxLines = 1) },
            )
        }
    }

    // Picking another account also clears the remote path.
    private fun updateAccount(model: AddPairViewModel, acct: CloudAccountEntity) {
        // Both fields are set in one copy inside a single update call.
        model.update { s -> s.copy(remotePath = "", selectedAccountId = acct.id) }
    }

}
