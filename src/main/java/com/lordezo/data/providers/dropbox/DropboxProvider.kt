/*
 * Implements CloudProvider against the Dropbox HTTP API. Each public call runs on the IO
 * dispatcher inside runCatching, so HTTP errors, parse failures and I/O exceptions come back as a
 * failed Result instead of being thrown. Metadata calls post a JSON body to the api host.
 * Transfers go to the content host with their argument in the Dropbox-API-Arg header. All requests
 * share one OkHttpClient and a lazily read bearer token, and returned entries are mapped by
 * toRemoteFile.
 */
package com.lordezo.data.providers.dropbox

import com.lordezo.data.providers.CloudProvider
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.RemoteFile
import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.buffer
import okio.source

class DropboxProvider(
    private val account: CloudAccount,
    // Files over this (8 MiB) go up in an upload session, a chunk of this size at a time
    private val chunkSize: Long = CloudProvider.CHUNK_SIZE
) : CloudProvider {

    private val client = OkHttpClient()
    private val json = "application/json".toMediaType()
    private val api = CloudProvider.serviceUrl("api.dropboxapi.com")
    private val content = CloudProvider.serviceUrl("content.dropboxapi.com")
    /**
     * Parsed on first use and then reused. A credential without access_token yields an empty
     * token. Malformed credential JSON throws inside whichever call first reads the token, so that
     * call returns a failed Result.
     */
    private val token: String by lazy {
        val obj = Json.parseToJsonElement(account.credentialJson).jsonObject
        obj["access_token"]?.jsonPrimitive?.content ?: ""
    }

    /**
     * Builds the POST for RPC-style endpoints on the api host, where the argument is the JSON
     * request body rather than a header.
     */
    private fun apiReq(url: String, argJson: JsonObject): Request =
        Request.Builder()
            .url(url)
            .post(argJson.toString().toRequestBody(json))
            .header("Authorization", "Bearer $token")
            .build()

    override suspend fun testConnection(): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            // The body is the JSON literal null because this endpoint takes no arguments. Only the
            // status is checked, so any 2xx response counts as a working connection.
            val req = Request.Builder()
                .url("$api/2/users/get_current_account")
                .post("null".toRequestBody(json))
                .header("Authorization", "Bearer $token")
                .build()

            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
            }
        }
    }

    override suspend fun listFiles(remotePath: String): Result<List<RemoteFile>> = runCatching {
        withContext(Dispatchers.IO) {
            // The root is sent as the empty string, and a blank path is treated as the root too.
            // This differs from normalizeDropbox, which turns "" into "/".
            val path = if (remotePath == "/" || remotePath.isBlank()) "" else remotePath
            val body = buildJsonObject {
                put("path", path)
                put("recursive", false)
            }
            // req holds the next page to fetch and becomes null after the last page, which ends
            // the loop. Entries from all pages accumulate into files in order.
            var req: Request? = apiReq("$api/2/files/list_folder", body)
            val files = ArrayList<RemoteFile>()
            while (req != null) {
                req = client.newCall(req).execute().use { resp ->
                    val text = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
                    if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $text")
                    val obj = Json.parseToJsonElement(text).jsonObject
                    obj["entries"]?.jsonArray?.mapTo(files) { it.jsonObject.toRemoteFile() }
                    // While has_more is true, list_folder/continue with the cursor gives the next page.
                    if (obj["has_more"]?.jsonPrimitive?.content != "true") null
                    else apiReq("$api/2/files/list_folder/continue", buildJsonObject { put("cursor", obj["cursor"]?.jsonPrimitive?.content) })
                }
            }
            files
        }
    }

    override suspend fun uploadFile(
        localStream: InputStream,
        remotePath: String,
        sizeBytes: Long,
        onProgress: (Long) -> Unit
    ): Result<RemoteFile> = runCatching {
        withContext(Dispatchers.IO) {
            // The comparison is strictly greater, so a file of exactly chunkSize bytes still goes
            // up in one request. Larger files return the session result straight out of
            // withContext.
            if (sizeBytes > chunkSize) return@withContext uploadSession(localStream, remotePath, sizeBytes, onProgress)
            // The whole stream is held in memory. Its actual length, not sizeBytes, is what gets
            // sent and reported.
            val bytes = localStream.readBytes()
            val apiArg = buildJsonObject {
                put("path", remotePath.normalizeDropbox())
                put("mode", "overwrite")
                put("autorename", false)
            }
            val req = Request.Builder()
                .url("$content/2/files/upload")
                .post(bytes.toRequestBody("application/octet-stream".toMediaType()))
                .header("Authorization", "Bearer $token")
                .header("Dropbox-API-Arg", apiArg.toHeader())
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $text")
                // Progress is reported once, with the full byte count, and only after the server
                // accepts the upload.
                onProgress(bytes.size.toLong())
                Json.parseToJsonElement(text).jsonObject.toRemoteFile()
            }
        }
    }

    /**
     * A file over chunkSize: upload_session/start, an append_v2 for each chunk read from the stream,
     * then finish with the commit, so memory holds one chunk at a time.
     */
    private fun uploadSession(localStream: InputStream, remotePath: String, sizeBytes: Long, onProgress: (Long) -> Unit): RemoteFile {
        // This helper is shared by start, append_v2 and finish. Each posts raw bytes, empty for
        // start and finish, with its argument in the header. It returns the response text and
        // throws on a non-2xx status.
        fun call(endpoint: String, arg: JsonObject, bytes: ByteArray = ByteArray(0)): String {
            val req = Request.Builder()
                .url("$content/2/files/upload_session/$endpoint")
                .post(bytes.toRequestBody("application/octet-stream".toMediaType()))
                .header("Authorization", "Bearer $token")
                .header("Dropbox-API-Arg", arg.toHeader())
                .build()
            return client.newCall(req).execute().use { resp ->
                val text = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $text")
                text
            }
        }
        val source = localStream.source().buffer()
        val sessionId = Json.parseToJsonElement(call("start", buildJsonObject {})).jsonObject["session_id"]?.jsonPrimitive?.content
        var offset = 0L
        // cursor reads offset at call time. Each append therefore carries the position of its
        // chunk, and finish carries the total length sent.
        fun cursor() = buildJsonObject { put("session_id", sessionId); put("offset", offset) }
        while (offset < sizeBytes) {
            // Each read takes a full chunk or the remainder. With chunkSize 8 MiB and sizeBytes 20
            // MiB, chunks of 8, 8 and 4 MiB go up at offsets 0, 8 and 16 MiB, and finish gets
            // offset 20 MiB. If the stream ends early, okio's readByteArray throws EOFException
            // and the upload fails.
            val chunk = source.readByteArray(minOf(chunkSize, sizeBytes - offset))
            call("append_v2", buildJsonObject { put("cursor", cursor()) }, chunk)
            offset += chunk.size
            onProgress(offset)
        }
        val commit = buildJsonObject {
            put("path", remotePath.normalizeDropbox())
            put("mode", "overwrite")
            put("autorename", false)
        }
        // finish sends no data. It commits the session to the path with the same overwrite
        // settings as the single-request upload and returns the new file's metadata.
        return Json.parseToJsonElement(call("finish", buildJsonObject { put("cursor", cursor()); put("commit", commit) }))
            .jsonObject.toRemoteFile()
    }

    override suspend fun downloadFile(
        remotePath: String,
        destination: OutputStream,
        onProgress: (Long) -> Unit
    ): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            val apiArg = buildJsonObject { put("path", remotePath.normalizeDropbox()) }
            val req = Request.Builder()
                .url("$content/2/files/download")
                .post("".toRequestBody(null))
                .header("Authorization", "Bearer $token")
                .header("Dropbox-API-Arg", apiArg.toHeader())
                .build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
                // The body is streamed through a 64 KiB buffer, and onProgress gets the running
                // total after each write. destination is written to but never closed, so the
                // caller keeps ownership of it. A null body writes nothing and still succeeds.
                val buf = ByteArray(65536)
                var total = 0L
                resp.body?.byteStream()?.use { stream ->
                    var n: Int
                    while (stream.read(buf).also { n = it } != -1) {
                        destination.write(buf, 0, n)
                        total += n
                        onProgress(total)
                    }
                }
            }
        }
    }

    override suspend fun deleteFile(remotePath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            val body = buildJsonObject { put("path", remotePath.normalizeDropbox()) }
            val req = apiReq("$api/2/files/delete_v2", body)
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
            }
        }
    }

    override suspend fun createDirectory(remotePath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            val body = buildJsonObject { put("path", remotePath.normalizeDropbox()) }
            val req = apiReq("$api/2/files/create_folder_v2", body)
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful && resp.code != 409) throw Exception("HTTP ${resp.code}")
            }
        }
    }

    override suspend fun getFileMetadata(remotePath: String): Result<RemoteFile> = runCatching {
        withContext(Dispatchers.IO) {
            val body = buildJsonObject { put("path", remotePath.normalizeDropbox()) }
            val req = apiReq("$api/2/files/get_metadata", body)
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $text")
                Json.parseToJsonElement(text).jsonObject.toRemoteFile()
            }
        }
    }

    override suspend fun moveFile(fromPath: String, toPath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            val body = buildJsonObject {
                put("from_path", fromPath.normalizeDropbox())
                put("to_path", toPath.normalizeDropbox())
            }
            val req = apiReq("$api/2/files/move_v2", body)
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
            }
        }
    }

    /**
     * Only a ".tag" of "folder" marks a directory. Absent fields fall back to "", 0 or null. A
     * missing or unparseable server_modified becomes Instant.EPOCH. content_hash becomes the etag,
     * and the last RemoteFile argument is always null.
     */
    private fun JsonObject.toRemoteFile(): RemoteFile {
        val tag = this[".tag"]?.jsonPrimitive?.content ?: ""
        return RemoteFile(
            path = this["path_display"]?.jsonPrimitive?.content ?: "",
            name = this["name"]?.jsonPrimitive?.content ?: "",
            isDirectory = tag == "folder",
            sizeBytes = this["size"]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L,
            modifiedAt = this["server_modified"]?.jsonPrimitive?.content?.let {
                runCatching { Instant.parse(it) }.getOrNull()
            } ?: Instant.EPOCH,
            etag = this["content_hash"]?.jsonPrimitive?.content,
            null
        )
    }

    /**
     * Gives each path a leading slash and maps the root to the empty string. For example,
     * "docs/a.txt" becomes "/docs/a.txt", "/" becomes "", and "" becomes "/".
     */
    private fun String.normalizeDropbox() = when {
        this == "/" -> ""
        !startsWith("/") -> "/$this"
        else -> this
    }

    // HTTP headers are ASCII: the API takes the argument's other characters as JSON "\uXXXX" escapes
    private fun JsonObject.toHeader() =
        toString().map { if (it.code < 0x7f) "$it" else "\\u%04x".format(it.code) }.joinToString("")
}
