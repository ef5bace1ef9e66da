/*
 * Drives the add and edit pair forms and both folder pickers through MainActivity. A local rclone
 * WebDAV server backs the remote picker, and folders created under the emulated external storage
 * feed the local picker. startWithAccount stores one WebDAV account and launches the app. Tests
 * then type into fields found by their labels and click visible text. At the end they check the
 * saved pair rows, their file states and their periodic WorkManager entries.
 */
package com.lordezo.ui.addpair

import android.os.Environment
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.data.repository.AccountRepository
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.ProviderType
import com.lordezo.domain.model.ScheduleType
import com.lordezo.pairEntity
import com.lordezo.testing.AppHarness
import com.lordezo.testing.RcloneServer
import java.io.File
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** Add / edit a pair and the two folder pickers, through MainActivity as a user. */
@RunWith(AndroidJUnit4::class)
class AddPairTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Read on each use rather than once when the test object is built.
     */
    private val storage get() = Environment.getExternalStorageDirectory()

    private fun credentials(password: String = RcloneServer.PASS) = """{"username":"${RcloneServer.USER}","password":"$password"}"""

    /**
     * The password parameter lets a test store wrong credentials first and repair them later
     * through CredentialStore.
     */
    private fun startWithAccount(server: RcloneServer, password: String = RcloneServer.PASS): Long {
        val app = AppHarness.start()
        val id = runBlocking {
            AccountRepository(AppHarness.db.cloudAccountDao(), CredentialStore(app)).insert(
                CloudAccountEntity(displayName = "Dav", email = null, providerType = ProviderType.WEBDAV,
                    credentialJson = "", serverUrl = "${server.url}/", port = null),
                credentials(password),
            )
        }
        AppHarness.launch()
        return id
    }

    private fun nodes(m: SemanticsMatcher) = compose.onAllNodes(m)
    private fun shows(text: String) = nodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun await(text: String) = compose.waitUntil(10_000) { shows(text) }
    private fun click(text: String, last: Boolean = false) {
        await(text)
        // performScrollTo throws for a node outside any scrollable container, so that failure is
        // ignored and the click goes ahead. last = true picks the final match, such as a
        // breadcrumb that follows a list entry with the same name.
        nodes(hasText(text)).let { if (last) it.onLast() else it.onFirst() }.apply { runCatching { performScrollTo() } }.performClick()
    }
    private fun clickIcon(description: String) = nodes(hasContentDescription(description)).onFirst().performClick()
    /**
     * Finds an editable field by its label text and replaces its content rather than appending to
     * it.
     */
    private fun type(label: String, text: String) = nodes(hasSetTextAction() and hasText(label)).onFirst().performTextReplacement(text)
    private fun pairs() = runBlocking { AppHarness.app.syncPairDao.observeAll().first() }
    /**
     * Periodic work is registered as unique work named periodic_<id>, one name per pair.
     */
    private fun periodic(id: Long) = WorkManager.getInstance(AppHarness.app).getWorkInfosForUniqueWork("periodic_$id").get()

    @Test fun remotePickerBrowsesCreatesFolderRetriesAndSelects() {
        val root = tmp.newFolder("dav")
        File(root, "Docs/Sub").mkdirs()
        File(root, "Docs/Old").mkdirs()
        RcloneServer(root).use { server ->
            val id = startWithAccount(server, password = "wrong")
            click("Add Sync Pair")
            type("Remote folder", "/Docs")
            clickIcon("Browse remote folders")
            await("Choose Folder")
            // opens at the typed folder; a failed listing shows its error, Retry lists again
            await("Retry")
            // The account was stored with a wrong password, so the first listing failed. The
            // correct credentials now go straight into the store, and Retry must read them again
            // to list Docs.
            CredentialStore(AppHarness.app).save(id, credentials())
            click("Retry")
            await("Sub")
            // ⌂ is the root breadcrumb; from there the test walks into Docs and Sub again by
            // tapping entries.
            click("⌂")
            click("Docs")
            click("Sub")
            // the breadcrumb while Sub may still be loading: the cancelled load leaves no error behind
            click("Docs", last = true)
            await("Old")
            clickIcon("New Folder")
            type("Folder name", "Fresh")
            click("Create")
            await("Fresh")
            // Create makes the folder on the server itself, so it shows up in the served
            // directory.
            assertTrue(File(root, "Docs/Fresh").isDirectory)
            clickIcon("Search")
            type("Search", "fre")
            // Filtering matches a substring regardless of case: "fre" keeps Fresh and hides Old.
            compose.waitUntil(5_000) { !shows("Old") }
            click("Fresh")
            // The select button's label has two spaces before the quoted folder name, and this
            // match is exact.
            click("Select  \"Fresh\"")
            compose.waitUntil(5_000) { !shows("Choose Folder") }
            // Choosing a folder closes the picker and writes the full remote path, /Docs/Fresh,
            // into the form's remote field.
            assertTrue(nodes(hasSetTextAction() and hasText("/Docs/Fresh")).fetchSemanticsNodes().isNotEmpty())
        }
    }

    @Test fun addPairValidatesSavesRowAndSchedulesIt() {
        File(storage, "DCIM/Camera").mkdirs()
        File(storage, "DCIM/Screenshots").mkdirs()
        RcloneServer(tmp.newFolder("dav")).use { server ->
            val accountId = startWithAccount(server)
            click("Add Sync Pair")
            // Saving an empty form reports the missing name first; the local folder error appears
            // only after a name is given.
            click("Save")
            await("Name is required")
            type("Sync pair name", "Photos")
            click("Save")
            await("Local folder is required")
            click("Local folder")
            await("Choose Local Folder")
            click("DCIM")
            click("Screenshots")
            // Back in the local picker goes up from Screenshots to DCIM, where Camera is listed.
            clickIcon("Back")
            await("Camera")
            clickIcon("Search")
            type("Search...", "cam")
            compose.waitUntil(5_000) { !shows("Screenshots") }
            click("Camera")
            click("Select  \"Camera\"")
            type("Remote folder", "/Backup")
            // the interval keeps its typed text (the first digit of 30); its minimum is checked on save
            type("Sync every (minutes)", "3")
            assertTrue(nodes(hasSetTextAction() and hasText("3")).fetchSemanticsNodes().isNotEmpty())
            click("Save")
            await("Minimum interval is 15 minutes")
            // With a daily schedule, the short interval typed earlier no longer blocks saving.
            click(ScheduleType.DAILY.label)
            type("Time HH:MM", "03:30")
            type("Include extensions", "jpg png")
            click("Save")
            // A successful save returns to Home, recognised by its Add Sync Pair action.
            await("Add Sync Pair")
            val pair = pairs().single()
            assertEquals(listOf("Photos", File(storage, "DCIM/Camera").absolutePath, "/Backup", accountId),
                listOf(pair.name, pair.localPath, pair.remotePath, pair.accountId))
            assertEquals(listOf(ScheduleType.DAILY, "03:30", "jpg png"),
                listOf(pair.scheduleType, pair.scheduleDailyTime, pair.includeExtensions))
            // Saving schedules exactly one periodic entry, and it is already enqueued.
            assertEquals(WorkInfo.State.ENQUEUED, periodic(pair.id).single().state)
        }
    }

    @Test fun multiFolderSavesOnePairPerFolderUnderUniqueSubfolders() {
        File(storage, "A/Music").mkdirs()
        File(storage, "B/Music").mkdirs()
        RcloneServer(tmp.newFolder("dav")).use { server ->
            startWithAccount(server)
            click("Add Sync Pair")
            // Multi-folder mode replaces the single local folder with a list that grows by one
            // folder on each pass below.
            click("Back up multiple folders")
            for (parent in listOf("A", "B")) {
                click("Add another local folder")
                click(parent)
                click("Music")
                click("Select  \"Music\"")
            }
            // The base ends in a slash, yet the saved remotes are /Backup/Music, not
            // /Backup//Music.
            type("Remote base folder", "/Backup/")
            click("Save")
            await("Add Sync Pair")
            // Sorted by local path so that A/Music comes before B/Music whatever the insert order.
            val saved = pairs().sortedBy { it.localPath }
            // Both folders are named Music, so the second pair and its remote subfolder get the
            // suffix _2.
            assertEquals(listOf("Music" to "/Backup/Music", "Music_2" to "/Backup/Music_2"), saved.map { it.name to it.remotePath })
            assertEquals(listOf("A/Music", "B/Music").map { File(storage, it).absolutePath }, saved.map { it.localPath })
            // Each new pair gets a single periodic entry of its own.
            saved.forEach { assertEquals(1, periodic(it.id).size) }
        }
    }

    @Test fun editPrefillsAndDropsFileStatesWhenAPathChanges() {
        File(storage, "Other").mkdirs()
        RcloneServer(tmp.newFolder("dav")).use { server ->
            val accountId = startWithAccount(server)
            val id = runBlocking {
                val id = AppHarness.app.syncPairDao.insert(pairEntity(name = "Docs", accountId = accountId))
                // A stored file state for the pair, which a changed local path must clear.
                AppHarness.db.syncFileStateDao().upsert(SyncFileStateEntity(id, "a.txt", null, 1, null, null, 1, null, Instant.now(), null))
                id
            }
            click("Docs")
            clickIcon("Edit")
            // The form opens filled in with the pair's current local path.
            await("/sdcard/Docs")
            await("Dav") // the account list stays loaded
            assertTrue(nodes(hasSetTextAction() and hasText("Docs")).fetchSemanticsNodes().isNotEmpty())
            click("Local folder")
            click("Other")
            click("Select  \"Other\"")
            click("Save")
            // Changing the local folder empties the pair's file states, while the remote path,
            // left untouched, stays /Docs.
            AppHarness.waitFor { runBlocking { AppHarness.db.syncFileStateDao().getForPair(id) }.isEmpty() }
            assertEquals(File(storage, "Other").absolutePath, pairs().single().localPath)
            assertEquals("/Docs", pairs().single().remotePath)
        }
    }
}
