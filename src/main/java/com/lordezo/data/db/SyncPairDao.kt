/*
 * Room access to sync_pairs: Flow queries for all pairs, sorted by name, and for one pair, plus
 * one-shot reads such as the enabled pairs, and plain writes. After a run, updateSyncResult writes
 * the time, status, conflict count and the four transfer counters in a single UPDATE. updateStatus
 * changes only the status, so a pair can show a new status beside the previous run's counters.
 */
package com.lordezo.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.domain.model.SyncStatus
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncPairDao {

    @Query("SELECT * FROM sync_pairs ORDER BY name")
    fun observeAll(): Flow<List<SyncPairEntity>>

    /**
     * Emits null while the row is missing, including after it is deleted.
     */
    @Query("SELECT * FROM sync_pairs WHERE id = :id")
    fun observeById(id: Long): Flow<SyncPairEntity?>

    @Query("SELECT * FROM sync_pairs WHERE id = :id")
    suspend fun getById(id: Long): SyncPairEntity?

    @Query("SELECT * FROM sync_pairs WHERE isEnabled = 1")
    suspend fun getEnabled(): List<SyncPairEntity>

    /**
     * ABORT on an existing id throws instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: SyncPairEntity): Long

    @Update
    suspend fun update(entity: SyncPairEntity)

    @Delete
    suspend fun delete(entity: SyncPairEntity)

    /**
     * Touches only lastSyncResult; the stored result and counters keep their last values.
     */
    @Query("UPDATE sync_pairs SET lastSyncResult = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: SyncStatus)

    @Query("""
        UPDATE sync_pairs
        SET lastSyncAt = :at, lastSyncResult = :result, pendingConflicts = :conflicts,
            lastSyncUploaded = :uploaded, lastSyncDownloaded = :downloaded,
            lastSyncDeleted = :deleted, lastSyncBytesTransferred = :bytes
        WHERE id = :id
    """)
    /**
     * The counters are overwritten, not added to. After calls with uploaded 5 and then uploaded 2,
     * lastSyncUploaded is 2.
     */
    suspend fun updateSyncResult(
        id: Long,
        at: Instant,
        result: SyncStatus,
        conflicts: Int,
        uploaded: Int,
        downloaded: Int,
        deleted: Int,
        bytes: Long,
    )
}
