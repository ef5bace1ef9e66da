/*
 * Shows the Settings tab from two flows of SettingsViewModel: the account list and the
 * biometric-lock flag. Both are collected with collectAsStateWithLifecycle, so each emission
 * recomposes the screen while the lifecycle is at least started. Delete buttons call
 * removeAccount, the add button hands control to the caller's onAddAccount, and the whole security
 * row toggles setBiometricLock. The screen holds no state of its own, so the list and the switch
 * change only when the model's flows emit.
 */
package com.lordezo.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lordezo.ui.auth.friendlyName

/** The Settings tab: cloud accounts (remove, add) and the biometric app lock. */
@Composable
fun SettingsScreen(onAddAccount: () -> Unit, model: SettingsViewModel = hiltViewModel()) {
    val accounts by model.accounts.collectAsStateWithLifecycle()
    val biometric by model.biometricEnabled.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        Text("Settings", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(16.dp))
        Text("Accounts", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(horizontal = 16.dp))
        // The placeholder shows only for an empty list. The forEach below then draws nothing, and
        // the add button still follows it.
        if (accounts.isEmpty()) Text("No accounts yet", modifier = Modifier.padding(16.dp))
        // One ListItem is drawn per account. Its supporting line uses listOfNotNull, which drops
        // any null part before joining with " · ", so a missing part never leaves a dangling
        // separator.
        accounts.forEach { account ->
            ListItem(
                headlineContent = { Text(account.displayName) },
                supportingContent = { Text(listOfNotNull(account.providerType.friendlyName(), account.email).joinToString(" · ")) },
                trailingContent = {
                    IconButton(onClick = { model.removeAccount(account) }) {
                        // The content description names the account, so a screen reader can tell
                        // one row's delete button from another's.
                        Icon(Icons.Default.Delete, "Remove ${account.displayName}")
                    }
                },
            )
        }
        TextButton(onClick = onAddAccount, modifier = Modifier.padding(horizontal = 8.dp)) {
            // The null description is deliberate, because the "Add account" text beside the icon
            // already labels the button.
            Icon(Icons.Default.Add, null)
            Text("Add account")
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        Text("Security", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(horizontal = 16.dp))
        // toggleable on the whole Row makes the full row the tap target and gives it switch
        // semantics. The padding comes after it, so the padded area is clickable too.
        Row(
            Modifier.fillMaxWidth().toggleable(biometric, role = Role.Switch, onValueChange = model::setBiometricLock).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width the switch leaves, which pushes the
            // switch to the row's end.
            Column(Modifier.weight(1f)) {
                Text("Biometric app lock")
                Text("Ask for fingerprint or PIN when returning to the app", style = MaterialTheme.typography.bodySmall)
            }
            // A null onCheckedChange makes the Switch display-only, so taps go to the row's
            // toggleable and a second toggle semantics node is not created.
            Switch(checked = biometric, onCheckedChange = null)
        }
    }
}
