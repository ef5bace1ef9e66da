package com.lordezo.domain.sync

import com.lordezo.data.db.entities.SyncFileStateEntity

/** Per-file counters collected during a sync run. */
data class FileOutcome(
    val uploaded: Int = 0,
    val downloaded: Int = 0,
    val deleted: Int = 0,
    val skipped: Int = 0,
    val failed: Int = 0,
    val conflicts: Int = 0,
    val bytesTransferred: Long = 0L,
    val newState: SyncFileStateEntity? = null,
)
