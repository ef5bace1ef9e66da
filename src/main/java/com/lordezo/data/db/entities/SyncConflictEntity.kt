/*
 * Row for one conflict detected on a file of a sync pair, storing both sides' modification time
 * and size. A null resolution marks it as still open.
 */
package com.lordezo.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lordezo.domain.model.ConflictResolution
import java.time.Instant

/**
 * Deleting a sync pair cascades to its conflict rows, and the syncPairId index serves that lookup
 * as well as the per-pair queries.
 */
@Entity(
    tableName = "sync_conflicts",
    foreignKeys = [ForeignKey(
        entity = SyncPairEntity::class,
        parentColumns = ["id"],
        childColumns = ["syncPairId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("syncPairId")]
)
data class SyncConflictEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val syncPairId: Long,
    val relativePath: String,
    val localModifiedAt: Instant,
    val localSizeBytes: Long,
    val remoteModifiedAt: Instant,
    val remoteSizeBytes: Long,
    val resolution: ConflictResolution?,
    val detectedAt: Instant,
)
