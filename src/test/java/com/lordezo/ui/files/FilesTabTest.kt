/*
 * Drives MainActivity's Files tab under Robolectric and Compose testing. Each test writes files
 * into the emulated external storage or rows into the database, then opens the tab and clicks by
 * visible text or content description. It then checks both the screen and the files and rows left
 * behind. Intents the app starts are read back from the Robolectric shadow of the application, so
 * the tests assert on the view and share intents and on the content URIs that uri() builds. The
 * activity scenario opened by openFilesTab is closed after each test, and FileProvider's static
 * cache is cleared so the next test's storage folders are resolved afresh.
 */
package com.lordezo.ui.files

import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.MainActivity
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.data.repository.AccountRepository
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.ProviderType
import com.lordezo.pairEntity
import com.lordezo.testing.AppHarness
import com.lordezo.testing.RcloneServer
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Files tab through MainActivity: device explorer, a pair's synced files, the cloud segment. */
@RunWith(AndroidJUnit4::class)

class FilesTabTest {
    /**
     * An empty rule, because each test launches its own activity through AppHarness.launch and
     * only needs the rule to find and click nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Used only by the cloud test, as the folder the WebDAV server serves.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app = AppHarness.start()
    /**
     * Robolectric's external storage root; file() writes relative to it, and the expected content
     * URIs name such files under the external/ segment.
     */
    private val storage: File = Environment.getExternalStorageDirectory()

    /**
     * Creates any missing parent folders and writes the file. By default the content is the file's
     * own path, so Synced/b.txt holds the text "Synced/b.txt", which lets the rename check see
     * that b.txt was not overwritten.
     */
    private fun file(path: String, text: String = path) = File(storage, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Null until openFilesTab runs, so close() also works for a test that never launched the
     * activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun close() {
        scenario?.close()
        // FileProvider keeps its roots for the JVM, but each Robolectric test has new storage and cache folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Launches the activity and switches to the Files tab. It then drains every activity start
     * queued so far, so later nextIntent calls see only intents caused by the test's own clicks.
     */
    private fun openFilesTab() {
        scenario = AppHarness.launch()
        compose.onNodeWithText("Files").performClick()
        while (shadowOf(app).nextStartedActivity != null) Unit // the notification permission request
    }

    /**
     * True when any node in the merged tree has exactly this text; fetching the nodes does not
     * fail on zero matches, so it can be polled for both appearing and disappearing text.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Lets Compose settle before each check, so a recomposition caused by a click or a database
     * change is on screen when done is evaluated.
     */
    private fun waitFor(done: () -> Boolean) = AppHarness.waitFor { compose.waitForIdle(); done() }
    /**
     * Waits until the text is shown, then clicks the first match in the unmerged tree; where the
     * same text appears twice, as a folder name can in a row and a breadcrumb, only the first in
     * tree order is taken.
     */
    private fun click(text: String) { waitFor { shows(text) }; compose.onAllNodes(hasText(text), useUnmergedTree = true)[0].performClick() }
    /**
     * Clicks the icon with the given content description that sits inside the row showing the
     * text, which tells the per-row Rename, Delete and Share buttons of different files apart.
     */
    private fun clickIn(row: String, action: String) {
        waitFor { shows(row) }
        compose.onNode(hasContentDescription(action) and hasAnyAncestor(hasText(row))).performClick()
    }
    /**
     * Finds the editable field whose text or label matches and replaces its whole content, so
     * earlier input in the field does not remain.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    /**
     * Waits for the app to start an activity and then consumes it, so consecutive calls return the
     * started intents one by one in order.
     */
    private fun nextIntent(): Intent { waitFor { shadowOf(app).peekNextStartedActivity() != null }; return shadowOf(app).nextStartedActivity }
    /**
     * The content URI the app's FileProvider is expected to hand out for a path under one of its
     * roots.
     */
    private fun uri(path: String) = Uri.parse("content://com.lordezo.fileprovider/$path")

    /**
     * Music exists only as an empty folder, so its row comes from the folder listing itself; the
     * later search must still find it.
     */
    @Test fun localExplorerBrowsesSearchesOpensAndShares() {
        file("Docs/Work/plan.txt"); file("Docs/report.pdf"); File(storage, "Music").mkdirs()
        openFilesTab()
        // Docs then Work descends two levels; plan.txt is listed only inside Work.
        click("Docs"); click("Work"); waitFor { shows("plan.txt") }
        click("Docs") // breadcrumb
        // Going back to Docs must show report.pdf and no longer plan.txt, so the listing is
        // replaced rather than appended to.
        waitFor { shows("report.pdf") && !shows("plan.txt") }
        // From Docs, Back moves to the storage root instead of closing the activity.
        Espresso.pressBack() // up to the storage root
        waitFor { shows("Music") }
        compose.onNodeWithContentDescription("Search").performClick()
        type("Search", "mus")
        // The lowercase query "mus" still keeps Music and hides Docs, so the filter ignores case.
        waitFor { !shows("Docs") && shows("Music") }
        compose.onNodeWithContentDescription("Close search").performClick()

        click("Docs"); click("report.pdf")
        // Opening a file must ask for a viewer with the provider URI, the type application/pdf
        // derived from the .pdf name, and a read grant, without which the other app could not read
        // the content URI.
        nextIntent().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(uri("external/Docs/report.pdf"), it.data)
            assertEquals("application/pdf", it.type)
            assertTrue(it.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
        clickIn("report.pdf", "Share")
        // The started intent wraps the SEND intent in EXTRA_INTENT, as a chooser does, so the
        // share details are read from that inner intent.
        val send = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri("external/Docs/report.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    /**
     * Files of a pair are listed from its rows in the sync file state table; after each action the
     * table is compared with the disk to show that rename and delete keep both in step.
     */
    @Test fun syncedFilesRenameDeleteAndSelection() {
        val dir = File(storage, "Synced")
        // onEach keeps the four names for the state rows while creating each file under Synced.
        val names = listOf("a.txt", "b.txt", "c.txt", "d.txt").onEach { file("Synced/$it") }
        val states = AppHarness.db.syncFileStateDao()
        // The pair's local folder is Synced, and one state row per file is upserted under the new
        // pair id.
        val pairId = runBlocking {
            app.syncPairDao.insert(pairEntity(localPath = dir.path)).also { id ->
                states.upsertAll(names.map { SyncFileStateEntity(id, it, null, 1, null, null, 1, null, Instant.now(), null) })
            }
        }
        // Relative paths recorded for the pair, sorted so the list comparisons below do not depend
        // on query order.
        fun rows() = runBlocking { states.getForPair(pairId) }.map { it.relativePath }.sorted()
        openFilesTab()

        clickIn("a.txt", "Rename")
        type("New name", "b.txt") // a sibling's name: refused, the sibling kept
        click("Rename")
        waitFor { shows("Rename failed") }
        // b.txt still holds its default content, its own path, so the refused rename left it
        // untouched.
        assertEquals("Synced/b.txt", File(dir, "b.txt").readText())
        compose.mainClock.advanceTimeBy(5_000) // the snackbar would take the clicks below
        waitFor { !shows("Rename failed") }
        clickIn("a.txt", "Rename")
        type("New name", "a2.txt")
        click("Rename")
        // After a successful rename the row for a.txt is gone and no row is added for a2.txt, so
        // the rows go from four to three.
        waitFor { rows() == listOf("b.txt", "c.txt", "d.txt") }
        assertTrue(File(dir, "a2.txt").exists() && !File(dir, "a.txt").exists())

        // Delete needs no confirmation here: the single click removes both the file and its row.
        clickIn("b.txt", "Delete")
        waitFor { rows() == listOf("c.txt", "d.txt") }
        assertFalse(File(dir, "b.txt").exists())

        // Waits for b.txt to leave the list first, so the selection clicks land on the refreshed
        // rows.
        waitFor { !shows("b.txt") }
        // Each row's checkbox is found by the content description "Select" followed by the file
        // name.
        listOf("c.txt", "d.txt").forEach { compose.onNodeWithContentDescription("Select $it").performClick() }
        waitFor { shows("2 selected") }
        compose.onNodeWithContentDescription("Share selected").performClick()
        // Two selected files are shared with ACTION_SEND_MULTIPLE and a list of stream URIs;
        // sorting the list makes the check independent of the order of selection.
        nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.let {
            assertEquals(Intent.ACTION_SEND_MULTIPLE, it.action)
            assertEquals(
                listOf(uri("external/Synced/c.txt"), uri("external/Synced/d.txt")),
                it.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.sortedBy { u -> u.toString() },
            )
        }
        // Deleting the selection removes both files and their rows and leaves selection mode, so
        // the "2 selected" label disappears.
        compose.onNodeWithContentDescription("Delete selected").performClick()
        waitFor { rows().isEmpty() && !shows("2 selected") }
        assertFalse(File(dir, "c.txt").exists() || File(dir, "d.txt").exists())
    }

    /**
     * A synced file whose local copy is missing is downloaded from the account's WebDAV server
     * into the cache folder syncflow_open and opened from there; the same file is then reached by
     * browsing the Cloud segment.
     */
    @Test fun cloudFilesAreDownloadedToTheCacheAndOpened() {
        val dav = tmp.newFolder("dav")
        File(dav, "Reports").mkdirs()
        File(dav, "Reports/q1.txt").writeText("first quarter")
        // Both ways of opening must write this file; the first copy is deleted between them, so
        // the second check proves a fresh download.
        val cached = File(app.cacheDir, "syncflow_open/q1.txt")
        // The server serves the dav folder and is closed by use when the block ends, also on a
        // failed assertion.
        RcloneServer(dav).use { server ->
            runBlocking {
                // The entity's credentialJson is left empty and the username and password JSON is
                // passed separately to the repository; the server URL gets a trailing slash.
                val accountId = AccountRepository(AppHarness.db.cloudAccountDao(), CredentialStore(app)).insert(
                    CloudAccountEntity(
                        displayName = "Team DAV", email = RcloneServer.USER, providerType = ProviderType.WEBDAV,
                        credentialJson = "", serverUrl = "${server.url}/", port = null,
                    ),
                    """{"username":"${RcloneServer.USER}","password":"${RcloneServer.PASS}"}""",
                )
                // a synced file whose local copy is gone
                val pairId = app.syncPairDao.insert(pairEntity(localPath = File(storage, "Gone").path, remotePath = "/Reports", accountId = accountId))
                // This row alone makes q1.txt appear among the synced files, since the Gone folder
                // never exists on disk.
                AppHarness.db.syncFileStateDao().upsert(SyncFileStateEntity(pairId, "q1.txt", null, 1, null, null, 1, null, Instant.now(), null))
            }
            openFilesTab()
            click("q1.txt")
            // The URI is under syncflow_open rather than external, because the file is opened from
            // the cache copy.
            assertEquals(uri("syncflow_open/q1.txt"), nextIntent().data)
            assertEquals("first quarter", cached.readText())
            cached.delete()

            click("Cloud")
            waitFor { shows("Pick an account to browse") } // nothing listed before a chip is picked
            // Picking the account chip lists the server root, where Reports is a folder holding
            // q1.txt.
            click("Team DAV"); click("Reports"); click("q1.txt")
            nextIntent().let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                assertEquals(uri("syncflow_open/q1.txt"), it.data)
            }
            assertEquals("first quarter", cached.readText())
        }
    }
}
