package com.lordezo.ui.log

import com.lordezo.data.db.entities.SyncEventEntity

/**
 * A [SyncEventEntity] enriched with the human-readable name of the sync
 * pair it belongs to (resolved from the pair DAO at the ViewModel level).
 */
data class LogEntry(
    val event: SyncEventEntity,
    val pairName: String,
)
