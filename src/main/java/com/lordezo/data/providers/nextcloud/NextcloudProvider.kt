/*
 * Uploads files to a Nextcloud server over WebDAV, pointing the inherited operations at the
 * per-user files endpoint. Files larger than chunkSize are sent as numbered chunks into a
 * temporary upload collection, which the server is then asked to assemble with a MOVE. The chunked
 * path runs in a fixed order: MKCOL opens the session, putChunk streams consecutive slices of one
 * shared InputStream, MOVE assembles them, and the file's metadata is then fetched. A failure
 * after MKCOL sends a DELETE for the session, then rethrows.
 */
package com.lordezo.data.providers.nextcloud

import com.lordezo.data.providers.webdav.WebDavProvider
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.RemoteFile
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

class NextcloudProvider(
    account: CloudAccount,
    // 100 MiB
    private val chunkSize: Long = 104_857_600L
) : WebDavProvider(account) {

    /**
     * Trailing slashes on serverUrl are trimmed so the path doesn't get a double slash; a null
     * serverUrl leaves only the path.
     */
    override val baseUrl: String
        get() = "${account.serverUrl?.trimEnd('/') ?: ""}/remote.php/dav/files/${account.email ?: "user"}"

    private val uploadsBase: String
        get() = "${account.serverUrl?.trimEnd('/') ?: ""}/remote.php/dav/uploads/${account.email ?: "user"}"

    /**
     * Large-file upload (> chunkSize): Nextcloud chunked upload.
     * Smaller files delegate to the standard WebDAV PUT in the base class.
     */
    override suspend fun uploadFile(
        localStream: InputStream,
        remotePath: String,
        sizeBytes: Long,
        onProgress: (Long) -> Unit
    ): Result<RemoteFile> {
        // A file of exactly chunkSize still takes the single PUT; only strictly larger files are
        // chunked.
        if (sizeBytes <= chunkSize) return super.uploadFile(localStream, remotePath, sizeBytes, onProgress)
        return runCatching {
            withContext(Dispatchers.IO) {
                // The timestamp plus a random suffix names a fresh session collection for each
                // upload.
                val uploadId = "syncflow-${System.currentTimeMillis()}-${(0..999999).random()}"
                val uploadUrl = "$uploadsBase/$uploadId"

                // 1. Create upload session via MKCOL
                mkcol(uploadUrl)

                try {
                    // 2. PUT chunks sequentially
                    var uploaded = 0L
                    var chunkIndex = 1
                    while (uploaded < sizeBytes) {
                        // With the default 100 MiB, a 250 MiB file yields chunks of 100, 100 and
                        // 50 MiB at indexes 1, 2 and 3.
                        val thisChunk = minOf(chunkSize, sizeBytes - uploaded)
                        // Zero-padding (00001, 00002, …) keeps the names in upload order when
                        // sorted as text, up to 99999 chunks.
                        val chunkUrl = "$uploadUrl/%05d".format(chunkIndex)
                        // All chunks read from the same stream, so they must be sent one after
                        // another; each consumes the next thisChunk bytes.
                        putChunk(chunkUrl, localStream, thisChunk)
                        uploaded += thisChunk
                        chunkIndex++
                        onProgress(uploaded)
                    }

                    // 3. Assemble via MOVE
                    client.newCall(
                        Request.Builder()
                            .url("$uploadUrl/.file")
                            .method("MOVE", null)
                            .header("Destination", url(remotePath))
                            .header("Overwrite", "T")
                            .header("OC-Total-Length", sizeBytes.toString())
                            .build()
                    ).execute().use { moveResp ->
                        if (!moveResp.isSuccessful) throw IOException("Chunk assembly MOVE HTTP ${moveResp.code}")
                    }
                } catch (e: Throwable) {
                    // Best-effort cleanup of the upload session
                    runCatching {
                        client.newCall(Request.Builder().url(uploadUrl).delete().build()).execute().close()
                    }
                    // Rethrowing lets the outer runCatching return a failure; an error from the
                    // cleanup DELETE itself is swallowed.
                    throw e
                }

                getFileMetadata(remotePath).getOrThrow()
            }
        }
    }

    private fun mkcol(url: String) {
        // Without this session collection, the chunk PUTs have no parent to land in.
        client.newCall(Request.Builder().url(url).method("MKCOL", null).build()).execute().use { resp ->
            // 405: the collection already exists
            if (!resp.isSuccessful && resp.code != 405) throw IOException("MKCOL upload session HTTP ${resp.code}")
        }
    }

    private fun putChunk(url: String, stream: InputStream, len: Long) {
        val body = object : RequestBody() {
            override fun contentType(): MediaType = "application/octet-stream".toMediaType()
            override fun contentLength() = len
            override fun writeTo(sink: BufferedSink) {
                var remaining = len
                val bytes = ByteArray(65536)
                while (remaining > 0) {
                    // Capping each read at remaining stops this chunk from consuming bytes that
                    // belong to the next one.
                    val read = stream.read(bytes, 0, minOf(bytes.size.toLong(), remaining).toInt())
                    if (read < 0) break
                    sink.write(bytes, 0, read)
                    remaining -= read
                }
            }
        }
        client.newCall(Request.Builder().url(url).put(body).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Chunk PUT HTTP ${resp.code}")
        }
    }
}
