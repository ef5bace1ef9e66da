/*
 * Enumerates event kinds for sync runs, per-file transfers, deletes, skips and conflicts.
 */
package com.lordezo.domain.model

enum class SyncEventType {
    SYNC_STARTED,
    SYNC_COMPLETED,
    SYNC_FAILED,
    FILE_UPLOADED,
    FILE_DOWNLOADED,
    FILE_DELETED,
    FILE_SKIPPED,
    CONFLICT_DETECTED,
    CONFLICT_RESOLVED,
}
