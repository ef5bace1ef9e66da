/*
 * Renders one sync-log event as a row and formats its timestamp relative to the current time. The
 * composable derives a status from the event type alone and maps that status to a theme colour for
 * the dot. A separate failure flag tints the message box. The title, the optional file path and
 * the optional message are shown from the entity's fields as they are, and empty or null parts are
 * left out. toRelativeString reads the clock every time it is called, so the label is only as
 * fresh as the last recomposition.
 */
package com.lordezo.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncStatus
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * One row of an event log (pair detail, log tab): status dot, event type, file, message and time,
 * with a divider below when [showDivider] is set.
 */
@Composable
fun SyncEventRow(event: SyncEventEntity, showDivider: Boolean) {
    // The event's own type gives its status: a failed run and a detected conflict stand out.
    val currentStatus = when (event.eventType) {
        // Only SYNC_FAILED yields FAILED. A type such as FILE_UPLOADED falls through to SUCCESS
        // and gets the primary colour.
        SyncEventType.SYNC_FAILED -> SyncStatus.FAILED
        SyncEventType.CONFLICT_DETECTED -> SyncStatus.CONFLICT
        else -> SyncStatus.SUCCESS
    }
    // Only the colour is used; the icon half of each pair is dropped. The when
    // must stay exhaustive over SyncStatus, so adding a status fails to compile
    // until it gets a branch here.
    val (statusColor, _) = when (currentStatus) {
        SyncStatus.SUCCESS -> Pair(MaterialTheme.colorScheme.primary, Icons.Default.CheckCircle)
        SyncStatus.FAILED -> Pair(MaterialTheme.colorScheme.error, Icons.Default.Error)
        // CONFLICT and PARTIAL share the tertiary colour, so a conflict dot looks the same as a
        // partial-run dot.
        SyncStatus.CONFLICT -> Pair(MaterialTheme.colorScheme.tertiary, Icons.Default.Warning)
        // The mapping above never produces PARTIAL, so this branch is reached only to keep the
        // when exhaustive.
        SyncStatus.PARTIAL -> Pair(MaterialTheme.colorScheme.tertiary, Icons.Default.Warning)
        // The mapping above only ever yields SUCCESS, FAILED or CONFLICT; these
        // branches exist to keep the when exhaustive.
        SyncStatus.PAUSED, SyncStatus.SYNCING, SyncStatus.IDLE -> Pair(MaterialTheme.colorScheme.onSurfaceVariant, Icons.Outlined.Circle)
    }
    // This flag tints the message box only. A CONFLICT message keeps the neutral surfaceVariant
    // colours, not the error colours.
    val failed = currentStatus == SyncStatus.FAILED
    Column {
        Row(
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Status dot
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(statusColor)
            )
            // weight(1f) lets the middle column take the width left after the dot and the time
            // label, which keep their natural sizes.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The title is the enum constant's name with underscores turned into spaces, so
                // SYNC_FAILED reads "SYNC FAILED". It is neither localized nor re-cased.
                Text(
                    text = event.eventType.name.replace('_', ' '),
                    style = MaterialTheme.typography.titleSmall,
                )
                // isNullOrEmpty also smart-casts filePath to String for the Text below. An empty
                // path is hidden just like a null one.
                if (!event.filePath.isNullOrEmpty()) {
                    Text(
                        text = event.filePath,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Every event type may carry a message; only a failure's is shown as an error.
                if (!event.message.isNullOrEmpty()) {
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = if (failed) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Text(
                            text = event.message,
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.bodySmall,
                            color = if (failed) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // The time is aligned to the top of the row, beside the first line of the event text.
            Text(
                text = event.occurredAt.toRelativeString(),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The divider sits under the padded row only when showDivider is true, so the caller
        // decides where separators fall.
        if (showDivider) HorizontalDivider()
    }
}

/**
 * Returns a coarse age label by testing one absolute duration in growing units (minutes, hours,
 * days). The first branch that fits wins.
 */
fun Instant.toRelativeString(): String {
    // abs() makes times in the future read the same as times in the past, so they are also shown
    // as "ago".
    val secs = Duration.between(this, Instant.now()).abs()
    // The branch order matters: each later test relies on the earlier ones having ruled out
    // shorter spans. For example, toDays() == 1 is reached only once hours are 24 or more. For
    // three days, the short date is formatted for the default locale.
    return when {
        // toMinutes truncates, so anything from 0 to 59 seconds reads "Just now".
        secs.toMinutes() < 1 -> "Just now"
        // Minutes and hours are truncated: 90 minutes reads "1 hr ago", and 23 h 59 min reads "23
        // hr ago".
        secs.toMinutes() < 60 -> "${secs.toMinutes()} min ago"
        // The units are abbreviated and never pluralised, so the labels read "1 hr ago" and "5 hr
        // ago" alike.
        secs.toHours() < 24 -> "${secs.toHours()} hr ago"
        // toDays() == 1 covers 24 h up to just under 48 h. Anything older gets a short localized
        // date in the system time zone.
        secs.toDays() == 1L -> "Yesterday"
        else -> DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
            .format(this.atZone(ZoneId.systemDefault()))
    }
}
