/*
 * Draws the single-line Wi-Fi SSID field of the add-pair form. Each keystroke writes the whole
 * text to wifiSsid through model.update, and the field reads that value back from state.value, so
 * the text it shows follows the view model.
 */
package com.lordezo.ui.addpair

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Wi-Fi SSID field shown inside an animated visibility block.
internal class AddPairWifiFieldSection(
    private val state: State<AddPairUiState>,
    private val model: AddPairViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The placeholder shows only while wifiSsid is empty, and the SSID is stored exactly as
        // typed, spaces included.
        OutlinedTextField(
            value = state.value.wifiSsid,
            onValueChange = { model.update { s -> s.copy(wifiSsid = it) } },
            label = { Text("Wi-Fi SSID") },
            placeholder = { Text("MyHomeNetwork") },
            leadingIcon = `ComposableSingletons$AddPairScreenKt`.wifiIcon,
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            singleLine = true,
        )
    }
}
