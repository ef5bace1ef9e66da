/*
 * Tests the SFTP provider that ProviderFactory builds, against SftpTestServer serving a temporary
 * directory on a local port. Each test starts the server over root and builds providers from
 * account JSON shaped like the add-account form's. The tests cover login by password or key,
 * pinning of the first host key in CredentialStore, file operations checked directly on disk, and
 * an upload whose source fails midway.
 */
package com.lordezo.data.providers

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.ProviderType
import com.lordezo.domain.sync.isRemoteNotFound
import com.lordezo.testing.SftpTestServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.AndroidKeyStoreStandIn

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SftpProviderTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own directory, which stop
     * deletes.
     */
    private val root: File = Files.createTempDirectory("sftp").toFile()
    private val server = SftpTestServer()
    /**
     * The port stays 0 until start returns the port the server is bound to.
     */
    private var port = 0
    private lateinit var store: CredentialStore

    @Before fun start() {
        AndroidKeyStoreStandIn.install()
        store = CredentialStore(ApplicationProvider.getApplicationContext())
        port = server.start(root)
    }

    @After fun stop() {
        server.stop()
        root.deleteRecursively()
    }

    /** An SFTP account as the add-account form builds it: the key, if given, instead of the password. */
    private fun provider(user: String = SftpTestServer.USER, password: String = SftpTestServer.PASS, key: String = "") =
        ProviderFactory(store, ApplicationProvider.getApplicationContext()).create(
            CloudAccount(
                id = 1, displayName = "SFTP", email = user, providerType = ProviderType.SFTP,
                credentialJson = buildJsonObject {
                    put("username", user)
                    // With a non-blank key, the password is left out of the JSON entirely.
                    if (key.isNotBlank()) put("private_key", key) else put("password", password)
                }.toString(),
                serverUrl = "127.0.0.1", port = port,
            ),
        )

    @Test fun logsInByPasswordOrKeyAndRefusesWrongPassword() = runBlocking {
        assertTrue(provider().testConnection().isSuccess)
        // The key login uses KEY_USER together with the server's private key.
        assertTrue(provider(SftpTestServer.KEY_USER, key = server.privateKey).testConnection().isSuccess)
        assertTrue(provider(password = "wrong").testConnection().isFailure)
    }

    @Test fun firstHostKeyIsKeptAndAChangedOneRefused() = runBlocking {
        assertTrue(provider().testConnection().isSuccess)
        // The first successful connection records the fingerprint under host and port.
        val accepted = store.getHostFingerprint("127.0.0.1", port)
        assertNotNull(accepted)
        assertTrue(provider().testConnection().isSuccess)
        server.stop()
        server.start(root, port) // same host:port, new host key
        assertTrue(provider().testConnection().isFailure)
        // The refused connection leaves the stored fingerprint unchanged rather than replacing it
        // with the new key.
        assertEquals(accepted, store.getHostFingerprint("127.0.0.1", port))
    }

    @Test fun fileJobsOnTheServerFolder() = runBlocking {
        val sftp = provider()
        // A missing folder must surface as not-found.
        assertTrue(isRemoteNotFound(sftp.listFiles("/a").exceptionOrNull()!!)) // a first sync makes the folder then
        // Creating /a/b also creates the missing parent /a.
        sftp.createDirectory("/a/b").getOrThrow()
        // The target is written first, so the upload must replace an existing file.
        File(root, "a/b/f.txt").writeText("old")
        // The uploaded size is reported from the 5 bytes sent.
        val up = sftp.uploadFile("hello".byteInputStream(), "/a/b/f.txt", 5).getOrThrow()
        assertEquals("hello", File(root, "a/b/f.txt").readText())
        assertEquals(5L, up.sizeBytes)
        assertEquals(listOf("f.txt"), File(root, "a/b").list()!!.toList()) // temp name renamed away
        assertEquals(listOf("/a/b" to true), sftp.listFiles("/a").getOrThrow().map { it.path to it.isDirectory })
        val meta = sftp.getFileMetadata("/a/b/f.txt").getOrThrow()
        assertEquals(listOf("f.txt", false, 5L), listOf(meta.name, meta.isDirectory, meta.sizeBytes))
        val out = ByteArrayOutputStream()
        sftp.downloadFile("/a/b/f.txt", out).getOrThrow()
        assertEquals("hello", out.toString())
        sftp.moveFile("/a/b/f.txt", "/a/g.txt").getOrThrow()
        assertEquals("hello", File(root, "a/g.txt").readText())
        sftp.deleteFile("/a/g.txt").getOrThrow()
        assertFalse(File(root, "a/g.txt").exists())
    }

    @Test fun uploadFailingMidStreamIsNotRetriedIntoATruncatedFile() = runBlocking {
        var reads = 0
        val failsOnce = object : InputStream() {
            private val data = "hello world".byteInputStream()
            // Single-byte reads are not counted, so only the array read can fail.
            override fun read() = data.read()
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                // The first array read returns "hello", at most 5 bytes, and the second throws.
                // Part of the data has therefore already been read when the failure hits.
                if (++reads == 2) throw IOException("disk read failed")
                return data.read(b, off, minOf(len, 5))
            }
        }
        assertTrue(provider().uploadFile(failsOnce, "/f.txt", 11).isFailure)
        // The failed upload leaves no file under the target name.
        assertFalse(File(root, "f.txt").exists())
    }
}
