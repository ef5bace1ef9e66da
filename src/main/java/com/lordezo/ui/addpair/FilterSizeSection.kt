/*
 * Renders the filter inputs of the add-pair form: a hidden-files switch, include and exclude
 * extension fields, an exclude-pattern box and min/max size fields. Every control reads its
 * current value from state.value and writes back through vm.update. Each write passes a lambda
 * that copies the prior AddPairUiState with one field changed. This keeps the view model as the
 * single holder of the form values, and each edit recomposes the section from it.
 */
package com.lordezo.ui.addpair

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

// Advanced filters
@Composable
internal fun ColumnScope.FilterSizeSection(
    state: State<AddPairUiState>,
    vm: AddPairViewModel
) {
    // Hidden files
    ToggleRow(
        label       = "Skip hidden files",
        description = "Skip files/folders starting with '.'",
        checked     = state.value.skipHiddenFiles
    ) { vm.update { s -> s.copy(skipHiddenFiles = it) } }

    Spacer(Modifier.height(8.dp))
    Text(
        "Extensions to sync (leave blank = all files)",
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // The text is stored exactly as typed, and nothing in this section splits or checks the
    // comma-separated list.
    OutlinedTextField(
        value         = state.value.includeExtensions,
        onValueChange = { v -> vm.update { s -> s.copy(includeExtensions = v) } },
        label         = { Text("Include extensions") },
        placeholder   = { Text(".jpg, .png, .mp4, .pdf") },
        modifier      = Modifier.fillMaxWidth(),
        singleLine    = true
    )

    Spacer(Modifier.height(4.dp))
    OutlinedTextField(
        value         = state.value.excludeExtensions,
        onValueChange = { v -> vm.update { s -> s.copy(excludeExtensions = v) } },
        label         = { Text("Exclude extensions") },
        modifier      = Modifier.fillMaxWidth(),
        singleLine    = true
    )

    Spacer(Modifier.height(8.dp))
    Text(
        "Exclude filename patterns",
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // This field is not singleLine, so it accepts line breaks, which the one-pattern-per-line
    // label relies on. The fixed 90 dp height keeps several lines visible at once.
    OutlinedTextField(
        value         = state.value.excludePatterns,
        onValueChange = { v -> vm.update { s -> s.copy(excludePatterns = v) } },
        label         = { Text("One glob pattern per line") },
        modifier      = Modifier
            .fillMaxWidth()
            .height(90.dp)
    )

    Spacer(Modifier.height(8.dp))
    Text(
        "File size limits (0 = no limit)",
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // Both size fields use weight(1f), so they split the row width equally.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment     = Alignment.Top
    ) {
        // A stored 0 is shown as an empty field. Input that toLongOrNull cannot parse is stored as
        // 0, so the field clears to empty. This covers a blank field, "12a" or a number beyond
        // Long range. Typing "512" stores 512L.
        OutlinedTextField(
            value         = if (state.value.minFileSizeKb == 0L) "" else state.value.minFileSizeKb.toString(),
            onValueChange = { v -> vm.update { s -> s.copy(minFileSizeKb = v.toLongOrNull() ?: 0L) } },
            label         = { Text("Min KB") },
            modifier      = Modifier.weight(1f),
            singleLine    = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        // Parsing and blank-for-zero display work as in Min KB, here for the upper bound. The two
        // limits are stored independently and are not compared with each other in this section.
        OutlinedTextField(
            value         = if (state.value.maxFileSizeKb == 0L) "" else state.value.maxFileSizeKb.toString(),
            onValueChange = { v -> vm.update { s -> s.copy(maxFileSizeKb = v.toLongOrNull() ?: 0L) } },
            label         = { Text("Max KB") },
            modifier      = Modifier.weight(1f),
            singleLine    = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
    }
}
