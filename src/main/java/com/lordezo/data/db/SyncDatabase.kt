/*
 * Declares the Room database over five sync tables at schema version 4, converting Instant columns
 * through DbConverters, with one DAO accessor per table. The companion holds the step migrations,
 * and Room applies them only if they are added to the database builder.
 */
package com.lordezo.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncConflictEntity
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.data.db.entities.SyncPairEntity

// ── Database ──────────────────────────────────────────────────────────────────

@Database(
    entities = [
        SyncPairEntity::class,
        SyncFileStateEntity::class,
        CloudAccountEntity::class,
        SyncEventEntity::class,
        SyncConflictEntity::class,
    ],
    version = 4,
    exportSchema = true,
)
@TypeConverters(DbConverters::class)
abstract class SyncDatabase : RoomDatabase() {
    abstract fun syncPairDao(): SyncPairDao
    abstract fun syncFileStateDao(): SyncFileStateDao
    abstract fun cloudAccountDao(): CloudAccountDao
    abstract fun syncConflictDao(): SyncConflictDao
    abstract fun syncEventDao(): SyncEventDao

    companion object {
        /** Clears all stored file states. */
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing file-state rows are dropped, not converted, so after this step every
                // pair has no stored file state.
                db.execSQL("DELETE FROM sync_file_states")
            }
        }

        /** Adds the per-sync transfer counters to sync_pairs. */
        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Each new column is NOT NULL DEFAULT 0, so existing rows get 0 without a rewrite.
                // The column definitions must match what Room derives from SyncPairEntity at
                // version 4, or schema validation fails when the database opens.
                db.execSQL("ALTER TABLE sync_pairs ADD COLUMN lastSyncUploaded INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE sync_pairs ADD COLUMN lastSyncDownloaded INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE sync_pairs ADD COLUMN lastSyncDeleted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE sync_pairs ADD COLUMN lastSyncBytesTransferred INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
