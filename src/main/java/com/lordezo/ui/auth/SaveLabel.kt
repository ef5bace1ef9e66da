/*
 * Content of the top-bar save button: an 18dp progress spinner while isSaving is true, otherwise
 * the Save text.
 */
package com.lordezo.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SaveLabel(
    private val state: State<AccountSetupState>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Pairs with TopBarSaveButton, which disables the button during the same isSaving period
        // in which this spinner is shown.
        if (state.value.isSaving) CircularProgressIndicator(
            Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
        else Text("Save")
    }
}
