/*
 * Draws the screen's top app bar. The title shows the pair name, or a placeholder when the name is
 * blank. The back arrow calls the onBack callback it was given, and the Save action calls vm.save.
 * While state.isSaving is true, Save is disabled and its label is swapped for a small spinner, so
 * the button cannot be pressed again during a save.
 */
package com.lordezo.ui.addpair

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class AddPairTopBar(
    private val state: State<AddPairUiState>,
    private val onBack: () -> Unit,
    private val vm: AddPairViewModel,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // isBlank treats a name of only spaces as empty, so "   " still shows the "New Sync Pair"
        // title.
        TopAppBar(title = {
            Text(
                if (state.value.name.isBlank()) "New Sync Pair" else state.value.name,
                fontWeight = FontWeight.SemiBold
            )
        }, navigationIcon = {
            IconButton(onClick = onBack, content = {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    "Cancel"
                )
            })
        }, actions = {
            TextButton(vm::save, enabled = !state.value.isSaving, content = {
                if (state.value.isSaving) {
                    // The 18dp size and 2dp stroke keep the spinner small enough to sit inside the
                    // text button where the label was.
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    // This label is shown only when isSaving is false, which is also the only time
                    // the button is enabled.
                    Text("Save", fontWeight = FontWeight.SemiBold)
                }
            })
        })
    }
}
