/*
 * Lists one pair's open conflicts from ConflictViewModel, one card per conflict showing its
 * relative path and each side's modification time and size. A card's buttons resolve that conflict
 * through vm.resolve, while the top bar menu hands one resolution to vm.resolveAll. The view
 * model's conflicts flow then drives both the list and the count in the title.
 */
package com.lordezo.ui.conflict

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lordezo.domain.model.ConflictResolution
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Unresolved conflicts of one pair, each with both sides' time and size and a button per
 * resolution; the menu resolves them all at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConflictScreen(
    onBack: () -> Unit,
    vm: ConflictViewModel = hiltViewModel(),
) {
    // The title's count and the list read this one collected value, so they always agree.
    val conflicts by vm.conflicts.collectAsState()
    // The flag is kept with remember rather than rememberSaveable, so it isn't kept across
    // configuration changes.
    var menuOpen by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val singletons = `ComposableSingletons$ConflictScreenKt`
    // The menu closes before resolving, and all three menu items go through this lambda.
    val resolveAll = { resolution: ConflictResolution -> menuOpen = false; vm.resolveAll(resolution) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Conflicts (${conflicts.size})") },
                navigationIcon = { IconButton(onClick = onBack, content = singletons.backIcon) },
                actions = {
                    Box {
                        IconButton(onClick = { menuOpen = true }, content = singletons.menuIcon)
                        // Sharing a Box with the icon button anchors the menu, so it drops down
                        // under the button.
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            DropdownMenuItem(text = singletons.keepAllLocalText, onClick = { resolveAll(ConflictResolution.KEEP_LOCAL) })
                            DropdownMenuItem(text = singletons.keepAllRemoteText, onClick = { resolveAll(ConflictResolution.KEEP_REMOTE) })
                            DropdownMenuItem(text = singletons.keepBothRenameText, onClick = { resolveAll(ConflictResolution.KEEP_BOTH) })
                        }
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Cards are keyed by conflict id, so they keep their identity as the list shrinks or
            // reorders.
            items(conflicts, key = { it.id }) { conflict ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(conflict.relativePath, style = MaterialTheme.typography.titleSmall)
                        // formatShortFileSize uses the device locale's units, so 1536 bytes shows
                        // as about 1.5 kB; a middle dot separates the time from the size.
                        Text(
                            "Local: ${conflict.localModifiedAt.toShortDateTime()} \u00b7 ${Formatter.formatShortFileSize(context, conflict.localSizeBytes)}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            "Remote: ${conflict.remoteModifiedAt.toShortDateTime()} \u00b7 ${Formatter.formatShortFileSize(context, conflict.remoteSizeBytes)}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton(onClick = { vm.resolve(conflict, ConflictResolution.KEEP_LOCAL) }, content = singletons.keepLocalLabel)
                            OutlinedButton(onClick = { vm.resolve(conflict, ConflictResolution.KEEP_REMOTE) }, content = singletons.keepRemoteLabel)
                            OutlinedButton(onClick = { vm.resolve(conflict, ConflictResolution.KEEP_BOTH) }, content = singletons.keepBothLabel)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Formats in the device's default time zone with the locale's short style; for example, an Instant
 * at 12:00 UTC shows as 14:00 in a UTC+2 zone.
 */
private fun Instant.toShortDateTime(): String =
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).format(atZone(ZoneId.systemDefault()))
