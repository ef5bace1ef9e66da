package com.lordezo.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lordezo.data.db.entities.SyncEventEntity
import kotlinx.coroutines.flow.Flow

/**
 * since and olderThan are compared against the stored occurredAt value, so they must use its unit.
 * totalBytesTransferred excludes an event at exactly since, and pruneOld keeps one at exactly
 * olderThan. The sum is 0, not null, when nothing matches.
 */
@Dao
interface SyncEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SyncEventEntity): Long

    /** Most recent events for a pair. */
    @Query("SELECT * FROM sync_events WHERE syncPairId = :pairId ORDER BY occurredAt DESC LIMIT :limit")
    fun observeRecent(pairId: Long, limit: Int = 200): Flow<List<SyncEventEntity>>

    /** All events across all pairs. */
    @Query("SELECT * FROM sync_events ORDER BY occurredAt DESC LIMIT :limit")
    fun observeAll(limit: Int = 500): Flow<List<SyncEventEntity>>

    /** Total bytes transferred by this pair since a given time. */
    @Query("SELECT COALESCE(SUM(bytesTransferred), 0) FROM sync_events WHERE syncPairId = :pairId AND occurredAt > :since")
    suspend fun totalBytesTransferred(pairId: Long, since: Long): Long

    /** Prune events older than a threshold. */
    @Query("DELETE FROM sync_events WHERE syncPairId = :pairId AND occurredAt < :olderThan")
    suspend fun pruneOld(pairId: Long, olderThan: Long)
}
