/*
 * Records one timestamped sync event for a pair; file path and message may be null.
 */
package com.lordezo.domain.model

import java.time.Instant

data class SyncEvent(
    val id: Long = 0,
    val syncPairId: Long,
    val timestamp: Instant,
    val eventType: SyncEventType,
    val filePath: String?,
    val message: String?,
    val bytesTransferred: Long,
)
