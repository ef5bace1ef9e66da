/*
 * Room access to the cloud_accounts table. observeAll returns a Flow that re-emits the id-ordered
 * list whenever the table changes. getAll, getById and the write methods are one-shot suspend
 * calls.
 */
package com.lordezo.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lordezo.data.db.entities.CloudAccountEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CloudAccountDao {

    @Query("SELECT * FROM cloud_accounts ORDER BY id ASC")
    fun observeAll(): Flow<List<CloudAccountEntity>>

    @Query("SELECT * FROM cloud_accounts ORDER BY id ASC")
    suspend fun getAll(): List<CloudAccountEntity>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM cloud_accounts WHERE id = :id")
    suspend fun getById(id: Long): CloudAccountEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CloudAccountEntity): Long

    /**
     * Room matches the row by primary key, so an id with no row changes nothing.
     */
    @Update
    suspend fun update(entity: CloudAccountEntity)

    @Delete
    suspend fun delete(entity: CloudAccountEntity)
}
