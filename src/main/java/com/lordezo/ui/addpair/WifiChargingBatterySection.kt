/*
 * Renders the sync-condition controls: a Wi-Fi-only switch with an optional SSID field beneath it,
 * a charging switch and a minimum-battery slider. All values live in AddPairUiState and change
 * only through vm.update copies. The SSID field is shown only while wifiOnly is true.
 */
package com.lordezo.ui.addpair

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Sync conditions: network, charging and battery
@Composable
internal fun ColumnScope.WifiChargingBatterySection(
    state: State<AddPairUiState>,
    vm: AddPairViewModel
) {
    // Switching Wi-Fi-only off also clears wifiSsid, so no SSID stays stored while its field is
    // hidden. Switching it on keeps whatever SSID the state already holds.
    ToggleRow(
        label       = "Wi-Fi only",
        description = "Only sync on unmetered Wi-Fi connections",
        checked     = state.value.wifiOnly
    ) { vm.update { s -> s.copy(wifiOnly = it, wifiSsid = if (!it) "" else s.wifiSsid) } }

    // Restrict to specific Wi-Fi SSID
    AnimatedVisibility(visible = state.value.wifiOnly) {
        Column(
            modifier  = Modifier.padding(start = 8.dp, top = 4.dp)
        ) {
            Text(
                text  = "Leave blank to allow any Wi-Fi network. Enter an SSID to only sync on that specific network.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // The SSID is stored exactly as typed, including a blank value.
            OutlinedTextField(
                value         = state.value.wifiSsid,
                onValueChange = { v -> vm.update { s -> s.copy(wifiSsid = v) } },
                label         = { Text("Wi-Fi SSID (optional)") },
                placeholder   = { Text("e.g. HomeNetwork") },
                modifier      = Modifier.fillMaxWidth(),
                singleLine    = true,
                shape         = MaterialTheme.shapes.medium
            )
        }
    }

    // This flag is independent of the Wi-Fi setting, and toggling it leaves the other conditions
    // unchanged.
    ToggleRow(
        label       = "Charging only",
        description = "Only sync when device is charging",
        checked     = state.value.chargingOnly
    ) { vm.update { s -> s.copy(chargingOnly = it) } }

    // The slider below has 17 steps, which gives 19 stops from 0 to 90, spaced 90 / 18 = 5 apart.
    // v.toInt() stores the snapped float, so 35f becomes 35.
    Spacer(Modifier.height(4.dp))
    // A value of 0 reads "None" and any other value reads as a percentage, so 25 shows "25%".
    Text(
        "Minimum battery level: " +
            (if (state.value.minBatteryPct == 0) "None" else "${state.value.minBatteryPct}%"),
        style = MaterialTheme.typography.bodySmall
    )
    // 0–90 % in steps of 5
    Slider(
        value         = state.value.minBatteryPct.toFloat(),
        onValueChange = { v -> vm.update { s -> s.copy(minBatteryPct = v.toInt()) } },
        modifier      = Modifier.fillMaxWidth(),
        valueRange    = 0f..90f,
        steps         = 17
    )
}
