/*
 * Runs one shared script of CloudProvider calls against Dropbox, OneDrive and Google Drive
 * providers built by ProviderFactory. ServiceHostsServer serves API handlers that all read and
 * write one temporary folder, so each remote effect can be checked on disk. The handlers are
 * mounted and the server started before every test, and the server is stopped after. A second test
 * builds DropboxProvider and OneDriveProvider directly with a tiny chunk size to check session
 * uploads and progress reports.
 */
package com.lordezo.data.providers

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.data.providers.dropbox.DropboxProvider
import com.lordezo.data.providers.onedrive.OneDriveProvider
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.ProviderType
import com.lordezo.domain.sync.isRemoteNotFound
import com.lordezo.testing.DeviceApps
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.DropboxStandIn
import stubs.GoogleDriveStandIn
import stubs.GraphDriveStandIn
import stubs.ServiceHostsServer

/** Dropbox, OneDrive and Google Drive through ProviderFactory, against their API stand-ins. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CloudApiProvidersTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var root: File
    private lateinit var hosts: ServiceHostsServer

    @Before fun start() {
        // TemporaryFolder makes a new empty folder per test and deletes it afterwards, so no test
        // sees another test's files.
        root = tmp.newFolder("cloud")
        hosts = ServiceHostsServer().apply {
            // one entry a page, so a listing of more entries takes all its pages
            DropboxStandIn(root, TOKEN, pageSize = 1).mountOn(this)
            GraphDriveStandIn(root, TOKEN, pageSize = 1).mountOn(this)
            // The Google handler is given the result of DeviceApps.addGoogleAccount instead of
            // TOKEN, because that provider takes its token from the device account.
            GoogleDriveStandIn(root, DeviceApps.addGoogleAccount(ApplicationProvider.getApplicationContext(), "me@example.com")).mountOn(this)
        }.start()
    }

    @After fun stop() = hosts.stop()

    @Test fun dropbox() = providerJobs(ProviderType.DROPBOX)

    @Test fun oneDrive() = providerJobs(ProviderType.ONEDRIVE)

    // the add-account screen's Google chooser stores this form; the token comes from the device
    @Test fun googleDrive() = providerJobs(ProviderType.GOOGLE_DRIVE, "google_account:me@example.com")

    /** Every CloudProvider job, as the engine and the screens call them, checked on the server's folder. */
    private fun providerJobs(type: ProviderType, token: String = TOKEN) = runBlocking {
        val factory = ProviderFactory(CredentialStore(ApplicationProvider.getApplicationContext()), ApplicationProvider.getApplicationContext())
        // A refused credential comes back as a failed Result from testConnection rather than as a
        // thrown exception.
        assertTrue(factory.create(account(type, "expired")).testConnection().isFailure)
        val provider = factory.create(account(type, token))
        // getOrThrow turns any failure into the test's own exception, along with its cause.
        provider.testConnection().getOrThrow()
        // a first sync into a folder not made yet: the engine must see "not found" to make it
        assertTrue(isRemoteNotFound(provider.listFiles("/Docs").exceptionOrNull()!!))

        // The folder and a.txt are made on disk first, so createDirectory on an existing folder
        // must succeed and the upload to a.txt must replace "old".
        File(root, "Docs").mkdir()
        File(root, "Docs/a.txt").writeText("old")
        provider.createDirectory("/Docs").getOrThrow()
        provider.createDirectory("/Docs/sub").getOrThrow()
        // The upload result reports the full path, the bare name and the size passed in.
        val up = provider.uploadFile("hello".byteInputStream(), "/Docs/sub/b.txt", 5).getOrThrow()
        assertEquals(listOf("/Docs/sub/b.txt", "b.txt", 5L), listOf(up.path, up.name, up.sizeBytes))
        provider.uploadFile("replaced".byteInputStream(), "/Docs/a.txt", 8).getOrThrow()
        assertEquals("replaced", File(root, "Docs/a.txt").readText())

        // The listing goes one level deep, so the root listing holds only Docs.
        assertEquals(listOf("/Docs" to true), provider.listFiles("/").getOrThrow().map { it.path to it.isDirectory })
        // The listing is sorted because entry order is not fixed. Folder sizes are mapped to -1 so
        // that only file sizes are compared. With one entry per page, this two-entry listing spans
        // two pages.
        assertEquals(listOf("/Docs/a.txt" to 8L, "/Docs/sub" to -1L),
            provider.listFiles("/Docs").getOrThrow().sortedBy { it.path }.map { it.path to if (it.isDirectory) -1L else it.sizeBytes })
        assertEquals(listOf("/Docs/sub/b.txt"), provider.listFiles("/Docs/sub").getOrThrow().map { it.path })
        val meta = provider.getFileMetadata("/Docs/sub/b.txt").getOrThrow()
        assertEquals(listOf("/Docs/sub/b.txt", false, 5L), listOf(meta.path, meta.isDirectory, meta.sizeBytes))
        assertTrue(meta.modifiedAt.toEpochMilli() > 0)
        // A missing file's metadata comes back as a failed Result.
        assertTrue(provider.getFileMetadata("/Docs/sub/none.txt").isFailure)
        val out = ByteArrayOutputStream()
        provider.downloadFile("/Docs/sub/b.txt", out).getOrThrow()
        assertEquals("hello", out.toString())
        // "crème" is 6 bytes in UTF-8 because è takes two. The accented name with a space
        // exercises path encoding.
        provider.uploadFile("crème".byteInputStream(), "/Docs/sub/café 1.txt", 6).getOrThrow()
        out.reset()
        provider.downloadFile("/Docs/sub/café 1.txt", out).getOrThrow()
        assertEquals("crème", out.toString())
        provider.deleteFile("/Docs/sub/café 1.txt").getOrThrow()

        // ARCHIVE's move into _Deleted/, then a rename in place, then a delete
        provider.createDirectory("/Docs/_Deleted").getOrThrow()
        // One move crosses folders, into _Deleted, and the other renames within the same folder.
        provider.moveFile("/Docs/a.txt", "/Docs/_Deleted/a.txt").getOrThrow()
        provider.moveFile("/Docs/sub/b.txt", "/Docs/sub/c.txt").getOrThrow()
        assertEquals("replaced", File(root, "Docs/_Deleted/a.txt").readText())
        assertEquals(listOf("c.txt"), File(root, "Docs/sub").list()!!.toList())
        // Deleting a folder that still holds c.txt removes it with its contents, which leaves only
        // _Deleted.
        provider.deleteFile("/Docs/sub").getOrThrow()
        assertEquals(setOf("_Deleted"), File(root, "Docs").list()!!.toSet())
    }

    /** A file over the chunk size goes up in an upload session, one chunk in memory at a time. */
    @Test fun largeFilesGoUpInUploadSessions() = runBlocking {
        val big = ByteArray(10) { it.toByte() }
        // With chunkSize = 4, the 10 bytes go up as chunks of 4, 4 and 2.
        listOf(DropboxProvider(account(ProviderType.DROPBOX), chunkSize = 4), OneDriveProvider(account(ProviderType.ONEDRIVE), chunkSize = 4)).forEach {
            val progress = mutableListOf<Long>()
            val up = it.uploadFile(big.inputStream(), "/Docs/big.bin", 10) { done -> progress += done }.getOrThrow()
            assertEquals(listOf("/Docs/big.bin", 10L), listOf(up.path, up.sizeBytes))
            assertTrue(big.contentEquals(File(root, "Docs/big.bin").readBytes()))
            // Progress is cumulative after each chunk: 4, then 8, then 10.
            assertEquals(listOf(4L, 8L, 10L), progress)
        }
    }

    /**
     * The account carries a credential JSON of the form {"access_token": token}. It has no server
     * URL or port, and its id is left at its default.
     */
    private fun account(type: ProviderType, token: String = TOKEN) = CloudAccount(displayName = "cloud", email = "me@example.com", providerType = type,
        credentialJson = buildJsonObject { put("access_token", JsonPrimitive(token)) }.toString(), serverUrl = null, port = null)

    private companion object {
        // The handlers are built with this same value, so only this credential is accepted and
        // "expired" is refused.
        const val TOKEN = "sl.stand-in-token"
    }
}
