/*
 * Hilt module in the singleton component that builds the Room database and hands out its DAOs, the
 * credential store, the account repository, app preferences and WorkManager. Because the store is
 * a singleton, the AccountRepository built here receives the same CredentialStore instance as
 * every other injection site. The DAO providers are unscoped, but each one calls into the single
 * database instance.
 */
package com.lordezo.di

import android.content.Context
import androidx.room.Room
import androidx.work.WorkManager
import com.lordezo.data.db.CloudAccountDao
import com.lordezo.data.db.SyncConflictDao
import com.lordezo.data.db.SyncDatabase
import com.lordezo.data.db.SyncEventDao
import com.lordezo.data.db.SyncFileStateDao
import com.lordezo.data.db.SyncPairDao
import com.lordezo.data.preferences.AppPreferences
import com.lordezo.data.repository.AccountRepository
import com.lordezo.data.security.CredentialStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The database opens as "syncflow.db". A version 1 file is dropped and recreated, not migrated. A
 * version 2 file runs MIGRATION_2_3 and then MIGRATION_3_4 to reach version 4.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    // ── Database ──────────────────────────────────────────────────────────────

    @Provides @Singleton
    fun provideDatabase(@ApplicationContext ctx: Context): SyncDatabase =
        Room.databaseBuilder(ctx, SyncDatabase::class.java, "syncflow.db")
            .fallbackToDestructiveMigrationFrom(1)
            .addMigrations(SyncDatabase.MIGRATION_2_3, SyncDatabase.MIGRATION_3_4)
            .build()

    @Provides fun provideCloudAccountDao(db: SyncDatabase): CloudAccountDao   = db.cloudAccountDao()
    @Provides fun provideSyncPairDao(db: SyncDatabase): SyncPairDao           = db.syncPairDao()
    @Provides fun provideSyncFileStateDao(db: SyncDatabase): SyncFileStateDao = db.syncFileStateDao()
    @Provides fun provideSyncConflictDao(db: SyncDatabase): SyncConflictDao   = db.syncConflictDao()
    @Provides fun provideSyncEventDao(db: SyncDatabase): SyncEventDao         = db.syncEventDao()

    // ── Security ──────────────────────────────────────────────────────────────

    @Provides @Singleton
    fun provideCredentialStore(@ApplicationContext ctx: Context): CredentialStore = CredentialStore(ctx)

    // ── Repositories ──────────────────────────────────────────────────────────

    @Provides @Singleton
    fun provideAccountRepository(
        accountDao: CloudAccountDao,
        credentialStore: CredentialStore,
    ): AccountRepository = AccountRepository(accountDao, credentialStore)

    // ── Preferences ───────────────────────────────────────────────────────────

    @Provides @Singleton
    fun provideAppPreferences(@ApplicationContext ctx: Context): AppPreferences = AppPreferences(ctx)

    // ── WorkManager ───────────────────────────────────────────────────────────

    @Provides @Singleton
    fun provideWorkManager(@ApplicationContext ctx: Context): WorkManager = WorkManager.getInstance(ctx)
}
