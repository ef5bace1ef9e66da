package com.lordezo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ─── Lock overlay ─────────────────────────────────────────────────────────────

@Composable
private fun LockOverlay(locked: Boolean, onRetry: () -> Unit) {
    // Fills the whole screen with the opaque theme background, so nothing drawn beneath the
    // overlay shows through.
    Box(
        modifier         = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment   = Alignment.CenterHorizontally,
            verticalArrangement   = Arrangement.spacedBy(12.dp),
        ) {
            Icon(
                Icons.Default.Lock, null,
                modifier = Modifier.size(56.dp),
                tint     = MaterialTheme.colorScheme.primary,
            )
            Text(
                "SyncFlow is locked",
                style = MaterialTheme.typography.titleMedium,
            )
            // The Unlock button appears only when locked is true and calls onRetry. Otherwise a
            // fingerprint-or-PIN hint is shown with no action.
            if (locked) Button(onClick = onRetry) { Text("Unlock") }
            else Text(
                "Use fingerprint or PIN to unlock",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
