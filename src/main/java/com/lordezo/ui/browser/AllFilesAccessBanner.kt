/*
 * Shows a full-width warning row asking the user to grant all-files access, with a Grant button
 * that opens the matching system settings page for this app. The icon and text take the error
 * container's on-color, but the row sets no background of its own. The button only starts the
 * settings activity from the given context and waits for no result, so the banner never learns
 * whether access was granted.
 */
package com.lordezo.ui.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AllFilesAccessBanner(context: Context) {
    // Spacing of 8dp separates the icon, the message and the button, and all three are centred
    // vertically.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {

        // The content description is null, so the icon is decorative and the text alone carries
        // the message for accessibility.
        Icon(Icons.Default.Warning, null, Modifier.size(18.dp), MaterialTheme.colorScheme.onErrorContainer)
        // weight(1f) gives the message all leftover width, so it wraps onto more lines instead of
        // pushing the Grant button off the row.
        Text("Grant \"All files access\" to browse and sync all folders", Modifier.weight(1f), color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodySmall)
        // Both intents carry a package Uri built from this app's package name, so each settings
        // screen opens on this app's own entry.
        TextButton({
            // On Android 11+ open the per-app all-files-access page; before it (no such page, nor
            // the general list) the app's own settings page, where storage access is granted
            context.startActivity(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.fromParts("package", context.packageName, null)) else Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
        }, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)) { Text("Grant") }
    }
}
