/*
 * Builds the pair detail top bar with a title, a back button and actions to enable or disable the
 * pair, edit it, start or pause a sync, and request deletion. Enabling and disabling go through
 * HomeViewModel, while starting and pausing a sync go to PairDetailViewModel. Delete only sets the
 * shared showDelete flag, so confirmation is left to the holder of that state.
 */
package com.lordezo.ui.pairdetail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.hilt.navigation.compose.hiltViewModel
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.domain.model.SyncStatus
import com.lordezo.ui.home.HomeViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PairDetailScreenAppBar(
    pair: State<SyncPairEntity?>,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    vm: PairDetailViewModel,
    showDelete: MutableState<Boolean>,
    home: HomeViewModel = hiltViewModel(), // the pair's on/off switch is Home's, watcher included
) {
    // While the pair is still null, the title shows an ellipsis and the enable toggle is left out.
    TopAppBar(
        title = { Text(pair.value?.name ?: "\u2026") },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        },
        actions = {
            pair.value?.let { entity ->
                IconButton(onClick = { home.toggleEnabled(entity) }) {
                    // An enabled pair shows Pause in primary tint, and a disabled pair shows
                    // PlayArrow in a muted tint.
                    Icon(
                        imageVector = if (entity.isEnabled) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (entity.isEnabled) "Pause sync" else "Resume sync",
                        tint = if (entity.isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            IconButton(onClick = { pair.value?.let { onEdit(it.id) } }) { Icon(Icons.Default.Edit, "Edit") }
            when (pair.value?.lastSyncResult) {
                // This button depends on lastSyncResult. SYNCING offers pause. PAUSED offers
                // resume through syncNow. Any other status, including a null pair, shows Sync Now.
                SyncStatus.SYNCING -> IconButton(onClick = { vm.pauseSync() }) {
                    Icon(Icons.Default.Pause, "Pause")
                }
                // Resume is disabled unless the pair is enabled, and a null pair counts as not
                // enabled.
                SyncStatus.PAUSED -> IconButton(
                    onClick = { vm.syncNow() },
                    enabled = pair.value?.isEnabled == true
                ) { Icon(Icons.Default.PlayArrow, "Resume") }
                else -> IconButton(onClick = { vm.syncNow() }) {
                    Icon(Icons.Default.Sync, "Sync Now")
                }
            }
            IconButton(onClick = { showDelete.value = true }) {
                Icon(Icons.Default.Delete, "Delete")
            }
        }
    )
}
