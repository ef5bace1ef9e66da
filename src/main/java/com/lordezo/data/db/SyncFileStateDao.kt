/*
 * Room access to the per-file records in sync_file_states, looked up by syncPairId alone or with
 * relativePath. Both upserts use REPLACE, so a row that clashes on an existing key is deleted and
 * the new one inserted in its place.
 */
package com.lordezo.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lordezo.data.db.entities.SyncFileStateEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncFileStateDao {

    @Query("SELECT * FROM sync_file_states WHERE syncPairId = :pairId")
    suspend fun getForPair(pairId: Long): List<SyncFileStateEntity>

    @Query("SELECT * FROM sync_file_states WHERE syncPairId = :pairId")
    fun observeForPair(pairId: Long): Flow<List<SyncFileStateEntity>>

    /**
     * Returns null when the pair has no record for that path. The path must match exactly.
     */
    @Query("SELECT * FROM sync_file_states WHERE syncPairId = :pairId AND relativePath = :path")
    suspend fun get(pairId: Long, path: String): SyncFileStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SyncFileStateEntity)

    /**
     * Room inserts the whole list inside one transaction, and an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<SyncFileStateEntity>)

    @Query("DELETE FROM sync_file_states WHERE syncPairId = :pairId AND relativePath = :path")
    suspend fun delete(pairId: Long, path: String)

    /**
     * Clears every file record of the pair in one statement, and an unknown pair id deletes
     * nothing.
     */
    @Query("DELETE FROM sync_file_states WHERE syncPairId = :pairId")
    suspend fun deleteForPair(pairId: Long)
}
