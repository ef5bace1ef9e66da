/*
 * Renders the schedule part of the add-pair form inside a Column: a radio group over every
 * ScheduleType, then two animated blocks whose visibility follows the selected type. Each edit
 * goes through model.update with a copy of AddPairUiState, and every value is read from
 * state.value, so the section recomposes whenever the view model publishes new state. INTERVAL
 * shows a minutes field, while DAILY and WEEKLY share a time field and WEEKLY adds a weekday
 * picker.
 */
package com.lordezo.ui.addpair

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lordezo.domain.model.ScheduleType

// Schedule section: picks the schedule type and shows the fields that belong to it.
internal class AddPairScheduleSection(
    private val state: State<AddPairUiState>,
    private val model: AddPairViewModel,
) {
    /**
     * Takes the ColumnScope because the scope-bound AnimatedVisibility extension can only be
     * called through it.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Choosing an option replaces only scheduleType, so intervalMinutes, dailyTime and
        // weekdays keep their values and reappear when the user switches back.
        RadioGroup(
            null,
            options = ScheduleType.entries,
            selected = state.value.scheduleType,
            onSelect = { model.update { s -> s.copy(scheduleType = it) } },
            labelOf = { it.label },
        )

        // Hiding the block leaves intervalMinutes in state; only the field leaves the layout after
        // the exit animation.
        scope.AnimatedVisibility(visible = state.value.scheduleType == ScheduleType.INTERVAL) {
            Column(Modifier.padding(top = 8.dp)) {
                // Typing "abc" or "-5" stores 0 or -5, and both fail the takeIf check, so the
                // field redraws empty and the typed text disappears at once; "30" stores 30 and
                // shows "30".
                OutlinedTextField(
                    // 0 shows as an empty field, so it may be empty or below 15 mid-edit.
                    value = state.value.intervalMinutes.takeIf { it > 0 }?.toString().orEmpty(),
                    onValueChange = { value ->
                        model.update {
                            // Empty, non-numeric or out-of-Int-range text is stored as 0. Save
                            // refuses anything below 15 with "Minimum interval is 15 minutes".
                            it.copy(
                                intervalMinutes = value.toIntOrNull() ?: 0,
                            )
                        }
                    },
                    label = { Text("Sync every (minutes)") },
                    leadingIcon = `ComposableSingletons$AddPairScreenKt`.timerIcon,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
        }

        // A single block serves both DAILY and WEEKLY, so switching between them keeps the time
        // field on screen without animating it out and in.
        scope.AnimatedVisibility(
            visible = state.value.scheduleType == ScheduleType.DAILY ||
                state.value.scheduleType == ScheduleType.WEEKLY,
        ) {
            Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The text is stored exactly as typed, and nothing in this field checks the HH:MM
                // format.
                OutlinedTextField(
                    value = state.value.dailyTime,
                    onValueChange = { model.update { s -> s.copy(dailyTime = it) } },
                    label = { Text("Time HH:MM") },
                    placeholder = `ComposableSingletons$AddPairScreenKt`.timePlaceholder,
                    leadingIcon = { Icon(Icons.Default.Schedule, null) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // A plain if is used here rather than an animation, so the picker appears without
                // a transition, and weekdays stays in state while it is hidden.
                if (state.value.scheduleType == ScheduleType.WEEKLY) {
                    WeekdayPicker(
                        selected = state.value.weekdays,
                        onSelectedChange = { model.update { s -> s.copy(weekdays = it) } },
                    )
                }
            }
        }
    }
}
