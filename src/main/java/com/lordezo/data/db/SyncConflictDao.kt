/*
 * Room access to sync_conflicts, always filtered by sync pair. A conflict counts as unresolved
 * while its resolution column is NULL. resolve sets that column, and deleteResolved then removes
 * only rows that have one. The observe methods return Flows that re-emit on table changes, newest
 * detection first.
 */
package com.lordezo.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lordezo.data.db.entities.SyncConflictEntity
import com.lordezo.domain.model.ConflictResolution
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncConflictDao {

    @Query("SELECT * FROM sync_conflicts WHERE syncPairId = :pairId AND resolution IS NULL ORDER BY detectedAt DESC")
    fun observeUnresolved(pairId: Long): Flow<List<SyncConflictEntity>>

    @Query("SELECT COUNT(*) FROM sync_conflicts WHERE syncPairId = :pairId AND resolution IS NULL")
    fun observeUnresolvedCount(pairId: Long): Flow<Int>

    @Query("SELECT * FROM sync_conflicts WHERE syncPairId = :pairId ORDER BY detectedAt DESC")
    fun observeAll(pairId: Long): Flow<List<SyncConflictEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SyncConflictEntity): Long

    /**
     * Matches by row id alone, so an unknown id updates nothing.
     */
    @Query("UPDATE sync_conflicts SET resolution = :resolution WHERE id = :id")
    suspend fun resolve(id: Long, resolution: ConflictResolution)

    @Query("DELETE FROM sync_conflicts WHERE syncPairId = :pairId AND resolution IS NOT NULL")
    suspend fun deleteResolved(pairId: Long)
}
