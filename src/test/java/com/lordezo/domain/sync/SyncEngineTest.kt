/*
 * Runs SyncEngine end to end. Sync pairs are rows in the app's Room database, each with a fresh
 * local temp folder and a remote folder on an RcloneServer whose files sit in served. Tests write
 * local files with fixed mtimes, change remote files through the WebDavProvider as another device
 * would, or put files straight into served. They then call sync and check the result counts, both
 * file trees, the pair row, events, conflict rows and the progress reports gathered in progress.
 * Every sync re-reads the pair row, so whatever earlier runs stored there feeds the next run.
 */
package com.lordezo.domain.sync

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.data.db.SyncDatabase
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.data.db.entities.toDomain
import com.lordezo.data.providers.webdav.WebDavProvider
import com.lordezo.di.AppModule
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.ConflictResolution
import com.lordezo.domain.model.ConflictStrategy
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.ProviderType
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncStatus
import com.lordezo.pairEntity
import com.lordezo.testing.RcloneServer
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** SyncEngine as SyncWorker runs it, over local folders and a real WebDAV server (rclone). */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SyncEngineTest {
    /**
     * Holds the local pair folders and served; it is emptied after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: SyncDatabase
    private lateinit var served: File
    private lateinit var server: RcloneServer
    private lateinit var provider: WebDavProvider
    private lateinit var engine: SyncEngine
    /**
     * Filled by the sync callback with one entry of (uploaded, downloaded, deleted, bytes) per
     * report, and emptied at the start of each sync call.
     */
    private val progress = mutableListOf<List<Long>>()

    @Before fun start() {
        // Built by the app's own database provider, and closed in stop along with the server.
        db = AppModule.provideDatabase(context)
        served = tmp.newFolder("served")
        server = RcloneServer(served)
        // One provider, logged in with RcloneServer's user and password, serves every pair; pairs
        // differ only in remotePath.
        provider = WebDavProvider(CloudAccount(displayName = "dav", email = null, providerType = ProviderType.WEBDAV,
            credentialJson = """{"username":"${RcloneServer.USER}","password":"${RcloneServer.PASS}"}""",
            serverUrl = server.url, port = null))
        engine = SyncEngine(db.syncPairDao(), db.syncFileStateDao(), db.syncConflictDao(), db.syncEventDao(), context)
    }

    @After fun stop() {
        server.close()
        db.close()
    }

    private fun pair(name: String, edit: SyncPairEntity.() -> SyncPairEntity = { this }) = runBlocking {
        // Each pair gets its own local folder named after it and the remote folder /name; edit
        // changes settings on the entity before it is stored.
        val entity = pairEntity(name = name, localPath = tmp.newFolder(name).path, remotePath = "/$name").edit()
        // The id comes back from insert, so the returned copy can be looked up again by sync.
        entity.copy(id = db.syncPairDao().insert(entity))
    }

    private fun sync(pair: SyncPairEntity) = runBlocking {
        progress.clear()
        // Read back from the database on every run so the engine gets the row as earlier runs and
        // conflict choices left it.
        engine.sync(db.syncPairDao().getById(pair.id)!!.toDomain(), provider) { up, down, del, bytes ->
            progress += listOf(up.toLong(), down.toLong(), del.toLong(), bytes)
        }
    }

    /**
     * Makes parent folders as needed and sets a fixed mtime, T0 unless a later one is given, so
     * runs do not depend on the clock.
     */
    private fun write(root: String, rel: String, text: String, mtime: Long = T0) =
        File(root, rel).apply { parentFile!!.mkdirs(); writeText(text); setLastModified(mtime) }

    private fun remoteChange(pair: SyncPairEntity, rel: String, text: String) = runBlocking {
        // Goes through the WebDAV server, so the remote side changes the way another device's
        // upload would change it.
        provider.uploadFile(text.byteInputStream(), "${pair.remotePath}/$rel", text.length.toLong()).getOrThrow()
    }

    /**
     * Relative paths with / separators for every file, so trees compare the same on any OS; empty
     * folders do not appear.
     */
    private fun files(root: File) = root.walkTopDown().filter { it.isFile }
        .map { it.relativeTo(root).invariantSeparatorsPath }.toSet()

    /**
     * Kept in the order uploaded, downloaded, deleted, conflicts, failedFiles, which every
     * assertion below uses.
     */
    private fun counts(r: SyncResult) = listOf(r.uploaded, r.downloaded, r.deleted, r.conflicts, r.failedFiles)

    @Test fun uploadsThenDownloadsRemoteChangesAndRecordsTheRun() = runBlocking {
        val p = pair("Docs")
        write(p.localPath, "a.txt", "one")
        write(p.localPath, "sub/b.txt", "two!")

        // First run: the remote folder doesn't exist yet, it is made and both files go up
        assertEquals(listOf(2, 0, 0, 0, 0), counts(sync(p)))
        assertEquals("two!", File(served, "Docs/sub/b.txt").readText())
        // One report per file as (uploaded, downloaded, deleted, bytes), the counts running up
        assertEquals(listOf(listOf(1L, 0, 0), listOf(2L, 0, 0)), progress.map { it.take(3) }.sortedBy { it[0] })
        // a.txt is 3 bytes and sub/b.txt is 4, so the report with two uploads carries 7 bytes.
        assertEquals(listOf(2L, 0, 0, 7), progress.maxBy { it[0] })
        val row = db.syncPairDao().getById(p.id)!!
        assertEquals(listOf(SyncStatus.SUCCESS, 2, 7L), listOf(row.lastSyncResult, row.lastSyncUploaded, row.lastSyncBytesTransferred))
        // The event types are sorted by enum declaration order, so the order the events were
        // written in does not matter.
        val events = db.syncEventDao().observeRecent(p.id).first()
        assertEquals(listOf(SyncEventType.SYNC_STARTED, SyncEventType.SYNC_COMPLETED, SyncEventType.FILE_UPLOADED,
            SyncEventType.FILE_UPLOADED), events.map { it.eventType }.sorted())
        assertEquals("Uploaded 2, downloaded 0, deleted 0, failed 0",
            events.single { it.eventType == SyncEventType.SYNC_COMPLETED }.message)

        // Another device changes one file and adds one: both come down, then all is in sync
        remoteChange(p, "sub/b.txt", "changed remotely")
        remoteChange(p, "c.txt", "new")
        // Both changed files come down, and a.txt, untouched on both sides, is left alone.
        assertEquals(listOf(0, 2, 0, 0, 0), counts(sync(p)))
        assertEquals("changed remotely", File(p.localPath, "sub/b.txt").readText())
        assertEquals(setOf("a.txt", "sub/b.txt", "c.txt"), files(File(p.localPath)))
        // "changed remotely" is 16 bytes and "new" is 3, so the report with two downloads carries
        // 19.
        assertEquals(listOf(0L, 2, 0, 19), progress.maxBy { it[1] })
        // A run right after finds nothing to do, and one file state row is kept for each of the
        // three files.
        assertEquals(listOf(0, 0, 0, 0, 0), counts(sync(p)))
        assertEquals(3, db.syncFileStateDao().getForPair(p.id).size)
    }

    @Test fun filtersApplyToBothSides() {
        // Exclude patterns are given one per line, and the extension lists mix entries with and
        // without a dot.
        val p = pair("Filtered") {
            copy(excludePatterns = "draft*\nThumbs.db", includeExtensions = "txt, .md, log",
                excludeExtensions = ".log, bak", skipHiddenFiles = true, maxFileSizeKb = 1)
        }
        // Only a.txt and b.md pass: draft.txt matches draft*, the two dot paths are hidden,
        // run.log is in both extension lists and is still left out, and jpg is not an included
        // extension.
        listOf("a.txt", "sub/deep/b.md", "draft.txt", ".notes.txt", ".cache/c.txt", "run.log", "photo.jpg")
            .forEach { write(p.localPath, it, "x") }
        // At 2,048 bytes this is over the 1 KB size limit, even though txt is included.
        write(p.localPath, "big.txt", "x".repeat(2048))
        // Written straight into the server's folder, these fail the filters too (jpg not included,
        // draft*, hidden), so none of them comes down.
        listOf("remote.jpg", "draft2.txt", "sub/.hidden.md").forEach { write("${served.path}/Filtered", it, "y") }

        assertEquals(listOf(2, 0, 0, 0, 0), counts(sync(p)))
        // The three remote files already there, plus the two uploaded.
        assertEquals(setOf("a.txt", "sub/deep/b.md", "remote.jpg", "draft2.txt", "sub/.hidden.md"),
            files(File(served, "Filtered")))
        // The seven small files plus big.txt; nothing was added locally.
        assertEquals(8, files(File(p.localPath)).size)
    }

    @Test fun localDeleteMirrorsKeepsOrArchives() {
        // Files left on the server after sub/x.txt is deleted locally, for each delete behavior;
        // ARCHIVE keeps the relative path under _Deleted.
        val remaining = mapOf(
            DeleteBehavior.MIRROR to setOf("y.txt"),
            DeleteBehavior.KEEP to setOf("y.txt", "sub/x.txt"),
            DeleteBehavior.ARCHIVE to setOf("y.txt", "_Deleted/sub/x.txt"),
        )
        for ((behavior, expected) in remaining) {
            val p = pair(behavior.name) { copy(deleteBehavior = behavior) }
            write(p.localPath, "sub/x.txt", "x")
            write(p.localPath, "y.txt", "y")
            // The first run uploads both files, so the next run sees x.txt as deleted locally.
            sync(p)
            File(p.localPath, "sub/x.txt").delete()

            // KEEP leaves the remote copy and counts no deletion.
            val deleted = if (behavior == DeleteBehavior.KEEP) 0 else 1
            assertEquals(behavior.name, listOf(0, 0, deleted, 0, 0), counts(sync(p)))
            assertEquals(behavior.name, expected, files(File(served, behavior.name)))
            // A deletion sends one progress report, (0, 0, 1, 0), with no bytes; KEEP sends none.
            assertEquals(List(deleted) { listOf(0L, 0, 1, 0) }, progress)
            // Nothing comes back: neither the kept file nor the archive
            assertEquals(behavior.name, listOf(0, 0, 0, 0, 0), counts(sync(p)))
            // The local folder still has only y.txt, so the kept remote file and _Deleted exist on
            // the server only.
            assertEquals(setOf("y.txt"), files(File(p.localPath)))
        }
    }

    @Test fun changeOnBothSidesFollowsTheStrategy() {
        // strategy to the content both sides end with; null: a conflict, each side keeps its own
        val outcome = mapOf(
            ConflictStrategy.KEEP_LOCAL to "local, longer",
            ConflictStrategy.KEEP_REMOTE to "remote",
            ConflictStrategy.KEEP_NEWEST to "remote",
            ConflictStrategy.KEEP_LARGEST to "local, longer",
            ConflictStrategy.KEEP_BOTH to null,
            ConflictStrategy.ASK to null,
        )
        // Each strategy gets its own pair, so rows and folders don't carry over between rounds of
        // the loop.
        for ((strategy, wins) in outcome) {
            val p = pair(strategy.name) { copy(conflictStrategy = strategy) }
            write(p.localPath, "f.txt", "base")
            // Already on both sides at the first sync: taken as it is, no conflict
            write(p.localPath, "same.txt", "same")
            // Makes the remote folder before the first sync so same.txt can be uploaded into it.
            runBlocking { provider.createDirectory(p.remotePath) }
            remoteChange(p, "same.txt", "same")
            // Only f.txt is uploaded, because same.txt has the same content on both sides and is
            // not counted.
            assertEquals(strategy.name, listOf(1, 0, 0, 0, 0), counts(sync(p)))

            // The local edit is 13 bytes with mtime T0 plus one minute, and the remote edit is 6
            // bytes. KEEP_LARGEST therefore keeps local, while KEEP_NEWEST is expected to keep the
            // remote copy written during the test.
            write(p.localPath, "f.txt", "local, longer", T0 + 60_000)
            remoteChange(p, "f.txt", "remote")
            val result = sync(p)
            val local = File(p.localPath, "f.txt").readText()
            val remote = File(served, "${strategy.name}/f.txt").readText()
            val row = runBlocking { db.syncPairDao().getById(p.id)!! }
            val conflicts = runBlocking { db.syncConflictDao().observeUnresolved(p.id).first() }
            // KEEP_BOTH and ASK leave both texts in place, record one unresolved conflict holding
            // both sizes (13 and 6) and mark the run CONFLICT.
            if (wins == null) {
                assertEquals(listOf("local, longer", "remote"), listOf(local, remote))
                assertEquals(listOf(0, 0, 0, 1, 0), counts(result))
                assertEquals(listOf(SyncStatus.CONFLICT, 1), listOf(row.lastSyncResult, row.pendingConflicts))
                assertEquals(listOf("f.txt", 13L, 6L), conflicts.single().run { listOf(relativePath, localSizeBytes, remoteSizeBytes) })
            } else {
                // Otherwise the winning text is on both sides and no conflict row is left.
                assertEquals(strategy.name, listOf(wins, wins), listOf(local, remote))
                assertEquals(listOf(SyncStatus.SUCCESS, 0), listOf(row.lastSyncResult, conflicts.size))
            }
        }
    }

    @Test fun choicesOnTheConflictsScreenAreCarriedOutByTheNextRun() = runBlocking {
        val p = pair("Ask") { copy(conflictStrategy = ConflictStrategy.ASK) }
        // One file per manual choice, one of them in a subfolder.
        val choices = mapOf("local.txt" to ConflictResolution.KEEP_LOCAL, "sub/remote.txt" to ConflictResolution.KEEP_REMOTE,
            "both.txt" to ConflictResolution.KEEP_BOTH)
        choices.keys.forEach { write(p.localPath, it, "base") }
        // Uploads the three base files, so the later edits on both sides are conflicts.
        sync(p)
        // Every file changes on both sides, the local copy with a later mtime.
        choices.keys.forEach { write(p.localPath, it, "local text", T0 + 60_000); remoteChange(p, it, "remote") }
        assertEquals(listOf(0, 0, 0, 3, 0), counts(sync(p)))
        // Still waiting for a choice: the next run finds the same conflicts and adds no second row
        assertEquals(listOf(0, 0, 0, 3, 0), counts(sync(p)))
        val dao = db.syncConflictDao()
        // Each conflict row gets the choice for its path; the next sync carries the choices out.
        dao.observeUnresolved(p.id).first().also { assertEquals(3, it.size) }
            .forEach { dao.resolve(it.id, choices.getValue(it.relativePath)) }

        // the remote copy kept under a new name comes down in the same run
        assertEquals(listOf(0, 1, 0, 0, 0), counts(sync(p)))
        // KEEP_BOTH keeps the local text as both.txt and the remote text as remote-both.txt on
        // both sides. The KEEP_LOCAL and KEEP_REMOTE transfers are not counted as uploads or
        // downloads.
        val expected = mapOf("local.txt" to "local text", "sub/remote.txt" to "remote", "both.txt" to "local text",
            "remote-both.txt" to "remote")
        for (root in listOf(File(p.localPath), File(served, "Ask"))) {
            assertEquals(expected, files(root).associateWith { File(root, it).readText() })
        }
        // Conflicts that were carried out are removed, not just marked, and the pair row shows
        // none pending.
        assertEquals(emptyList<Any>(), dao.observeAll(p.id).first())
        val row = db.syncPairDao().getById(p.id)!!
        assertEquals(listOf(SyncStatus.SUCCESS, 0), listOf(row.lastSyncResult, row.pendingConflicts))
        // One CONFLICT_RESOLVED event per resolved path.
        assertEquals(choices.keys, db.syncEventDao().observeRecent(p.id).first()
            .filter { it.eventType == SyncEventType.CONFLICT_RESOLVED }.map { it.filePath }.toSet())
        // After the choices are carried out, the pair is fully in sync.
        assertEquals(listOf(0, 0, 0, 0, 0), counts(sync(p)))
    }

    private companion object {
        /**
         * Fixed mtime for local files; later edits use T0 + 60,000, one minute after it.
         */
        const val T0 = 1_600_000_000_000L
    }
}
