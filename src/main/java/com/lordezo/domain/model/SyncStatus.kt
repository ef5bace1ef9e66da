/*
 * Lists the seven sync states; SyncPair stores one as lastSyncResult.
 */
package com.lordezo.domain.model

enum class SyncStatus {
    IDLE, SYNCING, PAUSED, SUCCESS, PARTIAL, FAILED, CONFLICT
}
