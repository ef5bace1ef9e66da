/*
 * Holds one conflicting path of a sync pair, keeping local and remote modification time and size;
 * resolution is nullable.
 */
package com.lordezo.domain.model

import java.time.Instant

data class SyncConflict(
    val id: Long = 0,
    val syncPairId: Long,
    val relativePath: String,
    val localModifiedAt: Instant,
    val localSizeBytes: Long,
    val remoteModifiedAt: Instant,
    val remoteSizeBytes: Long,
    val resolution: ConflictResolution?,
    val detectedAt: Instant,
)
