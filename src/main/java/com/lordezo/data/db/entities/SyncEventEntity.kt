/*
 * Room row logging one sync-pair event, with optional file and message.
 */
package com.lordezo.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lordezo.domain.model.SyncEventType
import java.time.Instant

/**
 * Leaving id at 0 lets Room assign the key on insert.
 */
@Entity(tableName = "sync_events")
data class SyncEventEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val syncPairId: Long,
    val occurredAt: Instant,
    val eventType: SyncEventType,
    val filePath: String?,
    val message: String?,
    val bytesTransferred: Long
)
