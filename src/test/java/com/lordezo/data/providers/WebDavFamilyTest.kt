/*
 * Checks that ProviderFactory builds working providers for each server account type, each against
 * a local server rooted in a temporary folder. Each test starts a server over its own folder and
 * builds a CloudAccount the way the add-account form does. It hands that account to exercise,
 * which seeds files on disk, drives the provider and checks the outcome both through the provider
 * and directly in the server's folder. The NEXTCLOUD test also builds NextcloudProvider with a
 * small chunk size to check chunked upload and its progress reports.
 */
package com.lordezo.data.providers

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.data.providers.nextcloud.NextcloudProvider
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.ProviderType
import com.lordezo.testing.RcloneServer
import com.lordezo.testing.RcloneServer.Companion.PASS
import com.lordezo.testing.RcloneServer.Companion.USER
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.AndroidKeyStoreStandIn
import stubs.NextcloudStandIn

/** WebDAV (and SFTPGo), ownCloud and Nextcloud through ProviderFactory against real servers. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class WebDavFamilyTest {
    /**
     * Server roots are made here, so every test starts from empty folders that are removed after
     * it.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Installs the keystore first, then builds a ProviderFactory over a new CredentialStore; every
     * call returns a separate factory.
     */
    private fun factory() = AndroidKeyStoreStandIn.install().let { ProviderFactory(CredentialStore(context), context) }

    // as the add-account form builds a server account
    private fun account(type: ProviderType, url: String, password: String = PASS) = CloudAccount(
        displayName = type.name, email = USER, providerType = type,
        credentialJson = """{"username":"$USER","password":"$password"}""", serverUrl = url, port = null,
    )

    @Test fun webDavAndSftpGoAccounts() {
        val root = tmp.newFolder("dav")
        RcloneServer(root).use {
            // SFTPGO is only asked to connect; the full set of jobs runs for WEBDAV on the same
            // server, given the URL with a trailing slash.
            assertTrue(runBlocking { factory().create(account(ProviderType.SFTPGO, it.url)).testConnection() }.isSuccess)
            exercise(root, account(ProviderType.WEBDAV, "${it.url}/"))
        }
    }

    @Test fun ownCloudAccount() {
        val root = tmp.newFolder("oc")
        // The server serves its folder under /remote.php/webdav, but the account holds only
        // scheme, host and port, so this passes only if the OWNCLOUD provider adds that path
        // itself.
        RcloneServer(root, "/remote.php/webdav").use { exercise(root, account(ProviderType.OWNCLOUD, "http://127.0.0.1:${it.port}")) }
    }

    @Test fun nextcloudAccountWithChunkedUpload() {
        val root = tmp.newFolder("nc")
        val server = NextcloudStandIn(root, USER, PASS).start()
        try {
            val acc = account(ProviderType.NEXTCLOUD, "${server.url}/")
            exercise(root, acc)
            // Byte i is i mod 251, and 251 does not divide 1000, so the three chunks start with
            // different bytes (0, 247, 243); a chunk written at the wrong offset fails
            // contentEquals.
            val big = ByteArray(2_500) { (it % 251).toByte() }
            // Built directly rather than through the factory so the chunk size can be set to 1,000
            // bytes.
            val small = NextcloudProvider(acc, chunkSize = 1_000)
            val progress = mutableListOf<Long>()
            val up = runBlocking { small.uploadFile(big.inputStream(), "/Docs/big.bin", big.size.toLong()) { progress += it } }
            assertEquals(2_500L, up.getOrThrow().sizeBytes)
            assertTrue(big.contentEquals(File(root, "Docs/big.bin").readBytes()))
            // 2,500 bytes in 1,000-byte chunks go as 1,000, 1,000 and 500, and the callback gets
            // the running total after each chunk.
            assertEquals(listOf(1_000L, 2_000L, 2_500L), progress)
        } finally {
            server.stop()
        }
    }

    /** The provider jobs: test connection, list, metadata, upload/replace, download, mkdir, move, delete. */
    private fun exercise(root: File, acc: CloudAccount) = runBlocking {
        File(root, "Docs/Sub").mkdirs()
        // The name has a space and a non-ASCII letter, so listing, metadata, upload and download
        // must all encode and decode the path.
        File(root, "Docs/a b é.txt").writeText("hello")
        val p = factory().create(acc)
        // A wrong password must make testConnection fail, so the success on the next line shows
        // the credentials were really checked.
        assertTrue(factory().create(acc.copy(credentialJson = """{"username":"$USER","password":"nope"}""")).testConnection().isFailure)
        assertTrue(p.testConnection().isSuccess)

        val listed = p.listFiles("/Docs").getOrThrow().associateBy { it.name }
        assertEquals(setOf("a b é.txt", "Sub"), listed.keys)
        assertTrue(listed.getValue("Sub").isDirectory)
        assertEquals("/Docs/a b é.txt", listed.getValue("a b é.txt").path)
        val meta = p.getFileMetadata("/Docs/a b é.txt").getOrThrow()
        assertEquals(5L, meta.sizeBytes)
        // The ETag must be present and carry no quote marks.
        assertFalse(meta.etag.isNullOrEmpty() || meta.etag!!.contains('"'))

        assertEquals("new.txt", p.uploadFile("new!".byteInputStream(), "/Docs/new.txt", 4).getOrThrow().name)
        // Uploading to an existing path replaces the file: the folder still holds exactly three
        // entries, and the download returns the new text.
        p.uploadFile("changed".byteInputStream(), "/Docs/a b é.txt", 7).getOrThrow()
        assertEquals(listOf("Sub", "a b é.txt", "new.txt"), File(root, "Docs").list()!!.sorted())
        val out = ByteArrayOutputStream()
        p.downloadFile("/Docs/a b é.txt", out).getOrThrow()
        assertEquals("changed", out.toString("UTF-8"))

        p.createDirectory("/Docs/New Folder").getOrThrow()
        // Making a folder that already exists must still succeed.
        p.createDirectory("/Docs/New Folder").getOrThrow()
        p.moveFile("/Docs/new.txt", "/Docs/New Folder/moved.txt").getOrThrow()
        assertEquals("new!", File(root, "Docs/New Folder/moved.txt").readText())
        // The folder still holds moved.txt, so this checks that a non-empty folder is deleted as a
        // whole.
        p.deleteFile("/Docs/New Folder").getOrThrow()
        assertFalse(File(root, "Docs/New Folder").exists())
    }
}
