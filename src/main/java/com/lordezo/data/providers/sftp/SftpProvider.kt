/*
 * Carries out the cloud provider operations over SFTP, using one SSH connection that is cached in
 * sshClient and reused across calls. Host, port, username, password and private key come from the
 * account when the object is built. Every operation runs through withSftp, which opens a
 * short-lived SFTP session on the cached connection on the IO dispatcher. On any exception it
 * drops the connection and runs the block once more on a new one. Public methods wrap outcomes in
 * Result, so a failed retry becomes a failure value. Uploads go to a hidden sibling file and are
 * then renamed, and downloads pass through a local temp file.
 */
package com.lordezo.data.providers.sftp

import com.lordezo.data.providers.CloudProvider
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.RemoteFile
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.sftp.RemoteResourceInfo
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.xfer.InMemorySourceFile

class SftpProvider(
    private val account: CloudAccount,
    private val credentialStore: CredentialStore,
) : CloudProvider {

    /**
     * Set only after a successful login, and cleared by withSftp before it retries.
     */
    private var sshClient: SSHClient? = null

    /**
     * Parsing happens at construction, so malformed credentialJson makes the constructor throw
     * instead of an operation returning a failure.
     */
    private val creds = Json.parseToJsonElement(account.credentialJson).jsonObject
    private val host = account.serverUrl ?: "localhost"
    private val port = account.port ?: 22
    private val username = creds["username"]?.jsonPrimitive?.content ?: ""
    private val password = creds["password"]?.jsonPrimitive?.content
    /**
     * A non-blank key takes precedence over the password in getOrCreateSsh.
     */
    private val privateKey = creds["private_key"]?.jsonPrimitive?.content

    /**
     * Returns an authenticated [SSHClient], reusing the existing connection when healthy.
     * A new connection is established with TOFU host-key verification and either public-key
     * or password authentication.
     */
    private fun getOrCreateSsh(): SSHClient {
        val existing = sshClient
        // A client is reused only when it is both connected and authenticated.
        if (existing != null && existing.isConnected && existing.isAuthenticated) return existing
        val ssh = SSHClient()
        ssh.addHostKeyVerifier(TofuHostKeyVerifier(credentialStore))
        ssh.connect(host, port)
        try {
            if (!privateKey.isNullOrBlank()) {
                // The key is passed as its text, with no separate public key and no password
                // finder.
                val kp = ssh.loadKeys(privateKey, null, null)
                ssh.authPublickey(username, kp)
            } else {
                ssh.authPassword(username, password ?: "")
            }
        } catch (e: Exception) {
            // A refused login disconnects, so its socket and threads are not left behind.
            runCatching { ssh.disconnect() }
            throw e
        }
        // Caching only after authentication means a failed login never leaves a half-ready client
        // for reuse.
        sshClient = ssh
        return ssh
    }

    /**
     * Runs [block] inside a [SFTPClient] session, automatically closing the SFTP subsystem
     * (but not the underlying SSH connection, which is kept alive for reuse).
     * On failure the connection is dropped and the block is retried once on a fresh one.
     */
    private suspend fun <T> withSftp(block: (SFTPClient) -> T): T = withContext(Dispatchers.IO) {
        try {
            getOrCreateSsh().newSFTPClient().use { block(it) }
        } catch (e: Exception) {
            // Reconnect on stale session and retry once
            runCatching { sshClient?.disconnect() }
            sshClient = null
            getOrCreateSsh().newSFTPClient().use { block(it) }
        }
    }

    override suspend fun testConnection(): Result<Unit> = runCatching {
        withSftp { it.ls("/") }
        Unit
    }

    override suspend fun listFiles(remotePath: String): Result<List<RemoteFile>> = runCatching {
        withSftp { sftp ->
            sftp.ls(remotePath).filter { ri: RemoteResourceInfo ->
                ri.name != "." && ri.name != ".." &&
                    !ri.name.contains('/') && !ri.name.contains('\\')
            }.map { ri: RemoteResourceInfo ->
                val entryPath = "$remotePath/${ri.name}".replace("//", "/")
                RemoteFile(
                    path = entryPath,
                    name = ri.name,
                    isDirectory = ri.isDirectory,
                    sizeBytes = ri.attributes.size,
                    modifiedAt = Instant.ofEpochSecond(ri.attributes.mtime),
                    null,
                    null,
                )
            }
        }
    }

    override suspend fun uploadFile(
        localStream: InputStream,
        remotePath: String,
        sizeBytes: Long,
        onProgress: (Long) -> Unit,
    ): Result<RemoteFile> = runCatching {
        val dir = remotePath.substringBeforeLast('/', "")
        val name = remotePath.substringAfterLast('/')
        // Example: "/docs/report.pdf" gives the temporary path "/docs/.report.pdf.sfpart", and a
        // bare "report.pdf" gives ".report.pdf.sfpart".
        val tmpPath = if (dir.isEmpty()) ".$name.sfpart" else "$dir/.$name.sfpart"
        // The flag lives outside withSftp, so it survives that method's retry and the second put
        // fails instead of resending a partly read stream.
        var streamTaken = false
        withSftp { sftp ->
            // Upload to tmp path, then rename — protects against partial remote files.
            sftp.put(
                object : InMemorySourceFile() {
                    override fun getName(): String = name
                    // The length is the caller's sizeBytes, not a measured value.
                    override fun getLength(): Long = sizeBytes
                    override fun getInputStream(): InputStream {
                        // A retry of withSftp would upload the rest of a consumed stream as the file.
                        check(!streamTaken) { "Upload of $remotePath failed after the stream was read" }
                        streamTaken = true
                        return localStream
                    }
                },
                tmpPath,
            )
            try {
                sftp.rename(tmpPath, remotePath)
            } catch (e: Exception) {
                // Remove existing destination so the rename can proceed.
                runCatching { sftp.rm(remotePath) }
                sftp.rename(tmpPath, remotePath)
            }
        }
        // Metadata comes from a separate session, and if that lookup fails the upload reports
        // failure even though the file was written.
        getFileMetadata(remotePath).getOrThrow()
    }

    override suspend fun downloadFile(
        remotePath: String,
        destination: OutputStream,
        onProgress: (Long) -> Unit,
    ): Result<Unit> = runCatching {
        // SFTPClient.get() writes to a local path; use a temp file to support arbitrary OutputStreams.
        val tmp = File.createTempFile("sf_", ".tmp")
        try {
            // The whole file is fetched before any byte reaches destination, so onProgress reports
            // only the copy phase.
            withSftp { sftp -> sftp.get(remotePath, tmp.absolutePath) }
            FileInputStream(tmp).use { tmpStream ->
                var total = 0L
                val buf = ByteArray(65_536)
                var n: Int
                while (tmpStream.read(buf).also { n = it } != -1) {
                    destination.write(buf, 0, n)
                    total += n
                    // onProgress receives cumulative counts: a 150000-byte file reports 65536,
                    // 131072, then 150000.
                    onProgress(total)
                }
            }
        } finally {
            // The temp file is deleted whether the download succeeded or not.
            tmp.delete()
        }
        Unit
    }

    override suspend fun deleteFile(remotePath: String): Result<Unit> = runCatching {
        withSftp { it.rm(remotePath) }
        Unit
    }

    override suspend fun createDirectory(remotePath: String): Result<Unit> = runCatching {
        // mkdirs also creates any missing parent directories.
        withSftp { it.mkdirs(remotePath) }
        Unit
    }

    override suspend fun getFileMetadata(remotePath: String): Result<RemoteFile> = runCatching {
        withSftp { sftp ->
            val attrs = sftp.stat(remotePath)
            // A path ending in "/" yields an empty name.
            val name = remotePath.substringAfterLast('/')
            // The directory check matches the textual name of the file type.
            val isDir = attrs.type.toString().contains("DIRECTORY")
            RemoteFile(
                path = remotePath,
                name = name,
                isDirectory = isDir,
                sizeBytes = attrs.size,
                modifiedAt = Instant.ofEpochSecond(attrs.mtime),
                null,
                null,
            )
        }
    }

    override suspend fun moveFile(fromPath: String, toPath: String): Result<Unit> = runCatching {
        // Unlike uploadFile, no existing target is removed before the rename.
        withSftp { it.rename(fromPath, toPath) }
        Unit
    }
}
