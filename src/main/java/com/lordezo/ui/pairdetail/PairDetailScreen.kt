/*
 * Renders the detail screen for one sync pair. It reads the pair, its event list, the unresolved
 * conflict count and live sync progress from the view model as Compose state, and lays them out in
 * a lazy list inside a scaffold. A delete confirmation dialog is driven by a local boolean;
 * confirming it calls `model.delete()` and then `onBack`. StatusBanner picks an icon, label and
 * colour from the pair's last result and spins the icon while syncing. During a sync it shows live
 * progress, and otherwise the counts stored for the last run. InfoCard and the private helpers
 * format the pair's paths, direction, schedule and byte sizes for display.
 */
package com.lordezo.ui.pairdetail

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncStatus
import com.lordezo.ui.shared.SyncProgress
import com.lordezo.ui.shared.toRelativeString
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Entry point for the screen. Every state read below comes from the injected view model, and the
 * three callbacks hand navigation back to the caller: `onEdit` and `onViewConflicts` take a pair
 * id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PairDetailScreen(
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    onViewConflicts: (Long) -> Unit,
    model: PairDetailViewModel = hiltViewModel(),
) {
    // Each `collectAsState` turns a view-model flow into Compose state, so any change to the pair,
    // events, conflict count or progress recomposes this screen.
    val pair = model.pair.collectAsState()
    val events = model.events.collectAsState()
    val unresolvedConflicts = model.unresolvedConflicts.collectAsState()
    val syncProgress = model.syncProgress.collectAsState()
    // Plain `remember` keeps the flag across recompositions but not across configuration changes.
    // Nothing in this function sets it to true; the dialog closes when it is dismissed, when
    // Cancel is tapped, or when the screen is left after Delete.
    val showDelete = remember { mutableStateOf(false) }

    if (showDelete.value) {
        // Confirming calls delete and then navigates back in the same click. The dialog text
        // promises that only the pair and its history go, not local files.
        AlertDialog(
            onDismissRequest = { showDelete.value = false },
            title = { Text("Delete Sync Pair") },
            text = { Text("This will permanently remove the sync pair and all its event history. Local files will not be deleted.") },
            confirmButton = {
                TextButton(
                    onClick = { model.delete(); onBack() },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { showDelete.value = false }) { Text("Cancel") }
            },
        )
    }

    // The top bar receives the model and the `showDelete` flag along with the callbacks, so its
    // actions work on the same state this screen reads.
    Scaffold(
        topBar = { PairDetailScreenAppBar(pair, onBack, onEdit, model, showDelete) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Status banner
            itemStatusBanner(pair, syncProgress)

            // Error indicator: a failed run records its message in its SYNC_FAILED event.
            val lastError = events.value.firstOrNull { it.eventType == SyncEventType.SYNC_FAILED }?.message
            // The error card needs both conditions. The pair's last result must be FAILED and some
            // SYNC_FAILED event must carry a message. A null pair makes the comparison false, and
            // a failed event with a null message hides the card. `firstOrNull` takes the first
            // such event in the list's order.
            if (pair.value?.lastSyncResult == SyncStatus.FAILED && lastError != null) {
                item {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.errorContainer,
                    ) {
                        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                text = "Last Error",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onErrorContainer,
                            )
                            Text(
                                text = lastError,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onErrorContainer,
                            )
                        }
                    }
                }
            }

            // Paths info card
            itemInfo(pair)

            // The conflicts entry is added only for a positive count, so a count of zero leaves no
            // gap in the list.
            if (unresolvedConflicts.value > 0) itemConflicts(pair, onViewConflicts, unresolvedConflicts)

            item {
                Text(
                    text = "Recent Events",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // A single snapshot of the list feeds the size, the keys and the content types, so all
            // three describe the same events during this composition.
            val list = events.value
            // An empty event list gets one placeholder card instead of zero rows, so the "Recent
            // Events" header is never left alone.
            if (list.isEmpty()) {
                item {
                    Card {
                        Text(
                            text = "No events recorded yet.",
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            } else {
                // Each row is keyed by the event's id, which lets the lazy list follow an event
                // when new ones are inserted above it. The key lambda casts each element to
                // SyncEventEntity.
                items(
                    list.size,
                    key = PairDetailItemKey({ (it as SyncEventEntity).id }, list),
                    contentType = PairDetailItemContentType(PairDetailNullContentType, list),
                ) { index -> PairDetailEventItem(index, list, events) }
            }
        }
    }
}

@Composable
internal fun StatusBanner(pair: SyncPairEntity, progress: SyncProgress? = null) {
    // The `when` has no else branch, so it must name every SyncStatus value; adding a status
    // without a branch stops compilation here.
    val (statusIcon, statusText, statusColor) = when (pair.lastSyncResult) {
        SyncStatus.SUCCESS -> Triple(Icons.Default.CheckCircle, "Synced", MaterialTheme.colorScheme.primaryContainer)
        SyncStatus.SYNCING -> Triple(Icons.Default.Sync, "Syncing\u2026", MaterialTheme.colorScheme.secondaryContainer)
        SyncStatus.PAUSED -> Triple(Icons.Default.Pause, "Paused \u2014 tap \u25b6 to resume", MaterialTheme.colorScheme.surfaceVariant)
        SyncStatus.FAILED -> Triple(Icons.Default.Error, "Failed", MaterialTheme.colorScheme.errorContainer)
        SyncStatus.CONFLICT -> Triple(Icons.Default.Warning, "Conflict", MaterialTheme.colorScheme.tertiaryContainer)
        SyncStatus.PARTIAL -> Triple(Icons.Default.WarningAmber, "Partial", MaterialTheme.colorScheme.tertiaryContainer)
        SyncStatus.IDLE -> Triple(Icons.Outlined.Circle, "Idle", MaterialTheme.colorScheme.surfaceVariant)
    }

    // The transition runs whatever the status, turning 0 to 360 degrees linearly every 1000 ms and
    // restarting. The icon only uses it while syncing.
    val rotation by rememberInfiniteTransition(label = "bannerSpin").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
        ),
        label = "bannerRotation",
    )

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = statusColor,
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                statusIcon,
                contentDescription = null,
                modifier = Modifier.size(40.dp).graphicsLayer {
                    // Reading `rotation` inside the `graphicsLayer` block moves the read to the
                    // layer phase. Each animation frame then updates the icon's rotation without
                    // recomposing the banner.
                    if (pair.lastSyncResult == SyncStatus.SYNCING) rotationZ = rotation
                },
            )
            Spacer(Modifier.width(16.dp))
            Column {
                Text(statusText, style = MaterialTheme.typography.titleMedium)
                // Outside an active sync, show the counts recorded for the last run
                val p = if (pair.lastSyncResult != SyncStatus.SYNCING) {
                    if (pair.lastSyncUploaded <= 0 && pair.lastSyncDownloaded <= 0 && pair.lastSyncDeleted <= 0) {
                        null
                    } else {
                        SyncProgress(pair.lastSyncUploaded, pair.lastSyncDownloaded, pair.lastSyncDeleted, pair.lastSyncBytesTransferred)
                    }
                } else progress
                // There are three outcomes. A sync without progress yet shows "Starting…". Any
                // progress shows the counts row. Otherwise the relative time of `lastSyncAt`
                // appears, or nothing when it is null.
                if (pair.lastSyncResult == SyncStatus.SYNCING && p == null) {
                    Text("Starting\u2026", style = MaterialTheme.typography.bodySmall)
                } else if (p != null) {
                    // Each part appears only when positive. For example, SyncProgress(3, 0, 1,
                    // 2048) shows "3 up", "1 del" and "· 2.0 KB", with no download entry.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (p.uploaded > 0) {
                            Icon(Icons.Default.ArrowUpward, contentDescription = null, modifier = Modifier.size(12.dp))
                            Text("${p.uploaded} up", style = MaterialTheme.typography.bodySmall)
                        }
                        if (p.downloaded > 0) {
                            Icon(Icons.Default.ArrowDownward, contentDescription = null, modifier = Modifier.size(12.dp))
                            Text("${p.downloaded} down", style = MaterialTheme.typography.bodySmall)
                        }
                        if (p.deleted > 0) {
                            Icon(Icons.Default.DeleteOutline, contentDescription = null, modifier = Modifier.size(12.dp))
                            Text("${p.deleted} del", style = MaterialTheme.typography.bodySmall)
                        }
                        if (p.bytesTransferred > 0) {
                            Text("\u00b7 ${p.bytesTransferred.toDisplaySize()}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                } else {
                    pair.lastSyncAt?.let {
                        Text(it.toRelativeString(), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

@Composable
internal fun InfoCard(localPath: String, remotePath: String, direction: String, schedule: String) {
    // The local path is shortened by `toDisplayPath`, while the remote path is shown exactly as
    // given.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            InfoRow(Icons.Default.PhoneAndroid, "Local", localPath.toDisplayPath())
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
            InfoRow(Icons.Default.Cloud, "Remote", remotePath)
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
            Row(verticalAlignment = Alignment.Top) {
                // Both rows get `weight(1f)`, so Direction and Schedule split the row width
                // equally.
                InfoRow(Icons.Default.SwapHoriz, "Direction", direction, Modifier.weight(1f))
                InfoRow(Icons.Default.Schedule, "Schedule", schedule, Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun InfoRow(icon: ImageVector, label: String, value: String, modifier: Modifier = Modifier) {
    // Draws the icon in a 28 dp tinted square, with the label above the value to its right. The
    // caller's modifier applies to the whole row, which is how InfoCard gives each half its
    // weight.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Surface(
            modifier = Modifier.size(28.dp),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.primaryContainer,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onPrimaryContainer)
            }
        }
        Spacer(Modifier.width(8.dp))
        Column {
            Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Uses binary steps of 1024 with one decimal place. 1023 gives "1023 B", 1536 gives "1.5 KB", and
 * 5,242,880 gives "5.0 MB". `format` follows the default locale, so the decimal separator can be a
 * comma.
 */
private fun Long.toDisplaySize() = when {
    this < 1024L -> "$this B"
    this < 1024L * 1024L -> "%.1f KB".format(this / 1024.0)
    this < 1024L * 1024L * 1024L -> "%.1f MB".format(this / (1024.0 * 1024.0))
    else -> "%.1f GB".format(this / (1024.0 * 1024.0 * 1024.0))
}

/**
 * Keeps only the last path segment, for example "primary%3ADocuments%2FPhotos" →
 * "primary:Documents/Photos" → "Photos". If that leaves nothing, as with "primary:", the whole
 * decoded string is returned. `URLDecoder` also turns '+' into a space and throws on a malformed
 * percent sequence.
 */
private fun String.toDisplayPath(): String {
    val decoded = URLDecoder.decode(this, "UTF-8")
    // Trailing slashes are trimmed first so "a/b/" still yields "b". The split after ':' then
    // drops a volume-style prefix that has no slash after it.
    val last = decoded.trimEnd('/').substringAfterLast('/').substringAfterLast(':')
    return last.ifEmpty { decoded }
}
