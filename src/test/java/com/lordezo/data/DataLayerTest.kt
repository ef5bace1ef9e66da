/*
 * Tests the data layer through the same AppModule provider functions the app's dependency graph
 * uses, under Robolectric, with a real database opened fresh before each test and closed after.
 * Tests cover several areas: pair DAO round trips and cascading deletes, file-state and event
 * queries with their ordering and cut-offs, and account storage that keeps credentials in
 * CredentialStore rather than in the table. They also cover a migration from a hand-built
 * version-2 schema and the persistence of the biometric preference.
 */
package com.lordezo.data

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.data.db.SyncDatabase
import com.lordezo.data.db.SyncPairDao_Impl
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncConflictEntity
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.data.preferences.AppPreferences
import com.lordezo.data.security.CredentialStore
import com.lordezo.di.AppModule
import com.lordezo.domain.model.ProviderType
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncStatus
import com.lordezo.pairEntity
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.AndroidKeyStoreStandIn

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: SyncDatabase

    @Before fun open() {
        // This is installed before each test, ahead of the database and any CredentialStore a test
        // builds.
        AndroidKeyStoreStandIn.install()
        db = AppModule.provideDatabase(context)
    }

    /**
     * This closes whatever db currently holds, including the handle the migration test reopens.
     */
    @After fun close() = db.close()

    @Test fun pairRoundTripsThroughGivenDaoImpl() = runBlocking {
        val dao = AppModule.provideSyncPairDao(db)
        // Checks that the provider returns SyncPairDao_Impl itself, not a wrapper.
        assertTrue(dao is SyncPairDao_Impl)
        val id = dao.insert(pairEntity(name = "b"))
        // "a" is inserted after "b" and disabled, to exercise both ordering and the enabled filter
        // below.
        val other = dao.insert(pairEntity(name = "a").copy(isEnabled = false))
        // Data-class equality with only the id copied in shows that every default field of
        // pairEntity round-trips unchanged.
        assertEquals(pairEntity(name = "b").copy(id = id), dao.getById(id))
        // The order is by name, not by insertion: "a" comes first even though it was inserted
        // second.
        assertEquals(listOf("a", "b"), dao.observeAll().first().map { it.name })
        assertEquals(listOf(id), dao.getEnabled().map { it.id })

        val at = Instant.ofEpochMilli(1_700_000_000_000)
        // The numbers land in pendingConflicts, uploaded, downloaded, deleted and bytes, in the
        // order the assertion below lists them.
        dao.updateSyncResult(id, at, SyncStatus.PARTIAL, 2, 3, 4, 5, 600)
        // updateStatus runs afterwards and overwrites lastSyncResult, so the expected status is
        // SYNCING, not PARTIAL.
        dao.updateStatus(id, SyncStatus.SYNCING)
        val updated = dao.getById(id)!!
        assertEquals(listOf(at, SyncStatus.SYNCING, 2, 3, 4, 5, 600L), with(updated) {
            listOf(lastSyncAt, lastSyncResult, pendingConflicts, lastSyncUploaded, lastSyncDownloaded,
                lastSyncDeleted, lastSyncBytesTransferred)
        })
        dao.update(updated.copy(name = "c"))
        assertEquals("c", dao.observeById(id).first()?.name)

        val conflicts = AppModule.provideSyncConflictDao(db)
        // resolution = null marks the conflict unresolved, which is what observeUnresolvedCount
        // counts.
        conflicts.insert(SyncConflictEntity(syncPairId = id, relativePath = "x.txt", localModifiedAt = at,
            localSizeBytes = 1, remoteModifiedAt = at, remoteSizeBytes = 2, resolution = null, detectedAt = at))
        assertEquals(1, conflicts.observeUnresolvedCount(id).first())
        dao.delete(updated)
        assertNull(dao.getById(id))
        // Deleting the pair also removes its conflicts, through the ON DELETE CASCADE foreign key
        // on syncPairId.
        assertEquals(0, conflicts.observeAll(id).first().size)
        assertEquals(listOf(other), dao.observeAll().first().map { it.id })
    }

    @Test fun fileStatesEventsAndAccountsRoundTrip() = runBlocking {
        val pairId = AppModule.provideSyncPairDao(db).insert(pairEntity())
        val states = AppModule.provideSyncFileStateDao(db)
        val t = Instant.ofEpochMilli(1_000)
        // The arguments are positional: pair id, path, then local time, size and hash, then remote
        // time, size and etag, then last-synced time and synced hash.
        val state = SyncFileStateEntity(pairId, "a/b.txt", t, 3, "h", t, 3, "e", t, "h")
        states.upsertAll(listOf(state, state.copy(relativePath = "c.txt")))
        // An upsert on the same key (pairId, "a/b.txt") replaces the row, so the etag changes and
        // the count below stays at 2.
        states.upsert(state.copy(remoteEtag = "e2"))
        assertEquals("e2", states.get(pairId, "a/b.txt")?.remoteEtag)
        assertEquals(2, states.getForPair(pairId).size)
        states.delete(pairId, "c.txt")
        assertEquals(listOf("a/b.txt"), states.observeForPair(pairId).first().map { it.relativePath })
        states.deleteForPair(pairId)
        assertEquals(0, states.getForPair(pairId).size)

        val events = AppModule.provideSyncEventDao(db)
        // Each event's time and byte count are equal: 1,000, 2,000 and 3,000.
        listOf(1_000L, 2_000L, 3_000L).forEach {
            events.insert(SyncEventEntity(syncPairId = pairId, occurredAt = Instant.ofEpochMilli(it),
                eventType = SyncEventType.FILE_UPLOADED, filePath = "f$it", message = null, bytesTransferred = it))
        }
        // observeRecent returns the newest event first.
        assertEquals(listOf("f3000", "f2000", "f1000"), events.observeRecent(pairId).first().map { it.filePath })
        // The cut-off is exclusive: only the events at 2,000 and 3,000 count, and 2,000 + 3,000
        // gives 5,000.
        assertEquals(5_000L, events.totalBytesTransferred(pairId, 1_000))
        // Only the event at 1,000 is removed. The event at 2,000 survives, so pruning deletes
        // strictly older events, which leaves 2.
        events.pruneOld(pairId, 2_000)
        assertEquals(2, events.observeAll().first().size)

        val accounts = AppModule.provideCloudAccountDao(db)
        val acc = CloudAccountEntity(displayName = "Box", email = null, providerType = ProviderType.WEBDAV,
            credentialJson = "", serverUrl = "http://127.0.0.1:8080", port = null)
        val accId = accounts.insert(acc)
        accounts.update(acc.copy(id = accId, displayName = "Box 2"))
        assertEquals(listOf("Box 2"), accounts.getAll().map { it.displayName })
    }

    @Test fun accountCredentialsLiveInCredentialStore() = runBlocking {
        val store = CredentialStore(context)
        val repo = AppModule.provideAccountRepository(AppModule.provideCloudAccountDao(db), store)
        val entity = CloudAccountEntity(displayName = "Dav", email = "u", providerType = ProviderType.WEBDAV,
            credentialJson = "", serverUrl = "http://127.0.0.1:1", port = null)
        // The entity and the credential JSON are passed separately, and the repository sends the
        // JSON to CredentialStore.
        val id = repo.insert(entity, """{"username":"u","password":"p"}""")
        // Accounts emitted by observeAll carry an empty credentialJson. Only getAccount fills it
        // in from the store.
        assertEquals("", repo.observeAll().first().single().credentialJson)
        assertEquals("""{"username":"u","password":"p"}""", repo.getAccount(id)?.credentialJson)
        repo.delete(entity.copy(id = id))
        assertNull(repo.getAccount(id))
        // Deleting through the repository also clears the stored credential for that id.
        assertNull(store.getCredJson(id))
    }

    @Test fun version2DatabaseMigratesToCurrentSchema() = runBlocking {
        db.close()
        // The file is deleted so the version-2 schema is written into an empty database rather
        // than over Room's current one.
        context.deleteDatabase("syncflow.db")
        // This raw SQLiteDatabase bypasses Room. mkdirs ensures the databases directory exists
        // before the file is opened.
        val old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("syncflow.db").apply { parentFile?.mkdirs() }, null)
        // These are the version-2 pair columns. The lastSync count and byte columns asserted below
        // are absent here.
        val pairCols = "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `localPath` TEXT NOT NULL, `remotePath` TEXT NOT NULL, `accountId` INTEGER NOT NULL, `syncDirection` TEXT NOT NULL, `conflictStrategy` TEXT NOT NULL, `deleteBehavior` TEXT NOT NULL, `recursive` INTEGER NOT NULL, `scheduleType` TEXT NOT NULL, `scheduleIntervalMinutes` INTEGER NOT NULL, `scheduleDailyTime` TEXT, `scheduleWeekdays` INTEGER NOT NULL, `wifiOnly` INTEGER NOT NULL, `wifiSsid` TEXT NOT NULL, `chargingOnly` INTEGER NOT NULL, `minBatteryPct` INTEGER NOT NULL, `excludePatterns` TEXT NOT NULL, `includeExtensions` TEXT NOT NULL, `excludeExtensions` TEXT NOT NULL, `skipHiddenFiles` INTEGER NOT NULL, `minFileSizeKb` INTEGER NOT NULL, `maxFileSizeKb` INTEGER NOT NULL, `notifyOnComplete` INTEGER NOT NULL, `notifyOnError` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `lastSyncAt` INTEGER, `lastSyncResult` TEXT NOT NULL, `pendingConflicts` INTEGER NOT NULL"
        listOf(
            "CREATE TABLE `sync_pairs` ($pairCols)",
            "CREATE TABLE `sync_file_states` (`syncPairId` INTEGER NOT NULL, `relativePath` TEXT NOT NULL, `localModifiedAt` INTEGER, `localSizeBytes` INTEGER NOT NULL, `localHash` TEXT, `remoteModifiedAt` INTEGER, `remoteSizeBytes` INTEGER NOT NULL, `remoteEtag` TEXT, `lastSyncedAt` INTEGER NOT NULL, `syncedHash` TEXT, PRIMARY KEY(`syncPairId`, `relativePath`))",
            "CREATE TABLE `cloud_accounts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `displayName` TEXT NOT NULL, `email` TEXT, `providerType` TEXT NOT NULL, `credentialJson` TEXT NOT NULL, `serverUrl` TEXT, `port` INTEGER)",
            "CREATE TABLE `sync_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `syncPairId` INTEGER NOT NULL, `occurredAt` INTEGER NOT NULL, `eventType` TEXT NOT NULL, `filePath` TEXT, `message` TEXT, `bytesTransferred` INTEGER NOT NULL)",
            "CREATE TABLE `sync_conflicts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `syncPairId` INTEGER NOT NULL, `relativePath` TEXT NOT NULL, `localModifiedAt` INTEGER NOT NULL, `localSizeBytes` INTEGER NOT NULL, `remoteModifiedAt` INTEGER NOT NULL, `remoteSizeBytes` INTEGER NOT NULL, `resolution` TEXT, `detectedAt` INTEGER NOT NULL, FOREIGN KEY(`syncPairId`) REFERENCES `sync_pairs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_sync_conflicts_syncPairId` ON `sync_conflicts` (`syncPairId`)",
            "INSERT INTO sync_pairs VALUES (7,'Old','/l','/r',1,'TWO_WAY','KEEP_NEWEST','MIRROR',1,'MANUAL',60,NULL,0,0,'',0,0,'','','',0,0,0,1,1,1,NULL,'SUCCESS',0)",
            "INSERT INTO sync_file_states VALUES (7,'a.txt',1,1,NULL,1,1,NULL,1,NULL)",
        ).forEach(old::execSQL)
        // Setting version writes SQLite's user_version, which Room reads to choose the migrations
        // to run.
        old.version = 2
        old.close()

        // Reopening through the provider runs the migration from version 2.
        db = AppModule.provideDatabase(context)
        val pair = db.syncPairDao().getById(7)!!
        // The columns added by the migration read as 0 for the pre-existing row 7.
        assertEquals(listOf("Old", 0, 0L), listOf(pair.name, pair.lastSyncUploaded, pair.lastSyncBytesTransferred))
        // The version-2 file-state row for pair 7 does not survive the migration, so the pair has
        // no saved states.
        assertEquals(0, db.syncFileStateDao().getForPair(7).size)
    }

    @Test fun biometricLockPreferencePersists() = runBlocking {
        val prefs = AppModule.provideAppPreferences(context)
        // The preference defaults to false before anything is written.
        assertEquals(false, prefs.biometricLockEnabled.first())
        prefs.setBiometricLock(true)
        // A second AppPreferences instance reads true, so the value was stored, not just held by
        // the first instance.
        assertEquals(true, AppPreferences(context).biometricLockEnabled.first())
    }
}
