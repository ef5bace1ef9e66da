/*
 * Room row keeping a file's local and remote metadata, and its hash at last sync.
 */
package com.lordezo.data.db.entities

import androidx.room.Entity
import java.time.Instant

/**
 * At most one row per relative path within each sync pair.
 */
@Entity(tableName = "sync_file_states", primaryKeys = ["syncPairId", "relativePath"])
data class SyncFileStateEntity(
    val syncPairId: Long,
    val relativePath: String,

    val localModifiedAt: Instant?,
    val localSizeBytes: Long,
    val localHash: String?,
    val remoteModifiedAt: Instant?,
    val remoteSizeBytes: Long,
    val remoteEtag: String?,

    val lastSyncedAt: Instant,
    val syncedHash: String?
)
