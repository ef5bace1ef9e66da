/*
 * Row and chip composables for the file screens: a breadcrumb label, a device entry, a cloud entry
 * and a synced-file entry, each built on ListItem and the caller's handlers. The rows only draw
 * and forward clicks; the callbacks the caller passes decide which folder opens and what is
 * shared, renamed or deleted. Sizes go through Formatter.formatShortFileSize, so they follow the
 * device's locale.
 */
package com.lordezo.ui.files

import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.domain.model.RemoteFile

/** One breadcrumb part; the active one (the folder shown) is bold in the primary colour. */
@Composable
internal fun BreadcrumbChip(label: String, active: Boolean, onClick: () -> Unit) {
    // This is a plain clickable Text rather than a chip. Clipping before clickable rounds the
    // ripple to the 8 dp corners, and padding after clickable widens the tap area to include the
    // padding.
    Text(
        text = label,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelLarge,
        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
        color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
    )
}

/** A device folder (with its child count) or file (with its size and a share button). */
@Composable
internal fun LocalFileItem(entry: LocalEntry, onClick: () -> Unit, onShare: () -> Unit) {
    val context = LocalContext.current
    // entry.isDir picks both the icon and whether childCount or sizeBytes is read, so a folder's
    // sizeBytes is never shown.
    ListItem(
        headlineContent = { Text(entry.file.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.clickable(onClick = onClick),
        supportingContent = {
            Text(if (entry.isDir) "${entry.childCount} items" else Formatter.formatShortFileSize(context, entry.sizeBytes))
        },
        leadingContent = {
            Icon(if (entry.isDir) Icons.Default.Folder else Icons.AutoMirrored.Filled.InsertDriveFile, contentDescription = null)
        },
        trailingContent = if (entry.isDir) null else {
            { IconButton(onClick = onShare) { Icon(Icons.Default.Share, contentDescription = "Share") } }
        },
    )
}

/** A cloud folder or file of the browsed account. */
@Composable
internal fun CloudFileItem(file: RemoteFile, onClick: () -> Unit) {
    val context = LocalContext.current
    // A folder has no supporting line at all, so only files show sizeBytes and a folder's row is
    // shorter.
    ListItem(
        headlineContent = { Text(file.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.clickable(onClick = onClick),
        supportingContent = if (file.isDirectory) null else {
            { Text(Formatter.formatShortFileSize(context, file.sizeBytes)) }
        },
        leadingContent = {
            Icon(if (file.isDirectory) Icons.Default.Folder else Icons.AutoMirrored.Filled.InsertDriveFile, contentDescription = null)
        },
    )
}

/** A synced file of the selected pair: select box, open on click, share, rename, delete. */
@Composable
internal fun SyncedFileItem(
    file: SyncFileStateEntity,
    selected: Boolean,
    onToggle: () -> Unit,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
) {
    val context = LocalContext.current
    // The headline is the relative path, cut with an ellipsis when long, and the size shown is the
    // local copy's. The checkbox reports only through onToggle and ignores the new checked value,
    // so the caller's selected flag alone decides what it shows.
    ListItem(
        headlineContent = { Text(file.relativePath, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.clickable(onClick = onOpen),
        supportingContent = { Text(Formatter.formatShortFileSize(context, file.localSizeBytes)) },
        leadingContent = {
            Checkbox(checked = selected, onCheckedChange = { onToggle() }, Modifier.semantics { contentDescription = "Select ${file.relativePath}" })
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The three actions sit in one vertically centred Row in the trailing slot, and
                // each carries a content description because the icons have no text.
                IconButton(onClick = onShare) { Icon(Icons.Default.Share, contentDescription = "Share") }
                IconButton(onClick = onRename) { Icon(Icons.Default.Edit, contentDescription = "Rename") }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete") }
            }
        },
    )
}
