/*
 * Implements CloudProvider against the Microsoft Graph drive of the signed-in user, addressing
 * items by path under the drive root. Each public method runs blocking OkHttp calls on
 * Dispatchers.IO inside runCatching, so a non-2xx status, a missing body or a parse error comes
 * back as a failed Result instead of being thrown. Every request to Graph starts from auth, which
 * adds the bearer token read lazily from the account's credential JSON. Item replies become
 * RemoteFile through toFile, which is given the parent path. Uploads larger than chunkSize go
 * through uploadSession.
 */
package com.lordezo.data.providers.onedrive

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
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.buffer
import okio.source

class OneDriveProvider(
    private val account: CloudAccount,
    // Files over this (10 MiB, a multiple of the 320 KiB that upload sessions take) go up in an
    // upload session, a chunk of this size at a time
    private val chunkSize: Long = 10_485_760L
) : CloudProvider {

    /**
     * Parsed once, on the first request; malformed credential JSON throws here, inside the calling
     * method's runCatching.
     */
    private val token by lazy {
        Json.parseToJsonElement(account.credentialJson)
            .jsonObject["access_token"]?.jsonPrimitive?.content ?: ""
    }
    /**
     * One client is shared by every call this provider makes.
     */
    private val client = OkHttpClient()
    /**
     * The user endpoint serves testConnection and is also the prefix of the drive root.
     */
    private val me = "${CloudProvider.serviceUrl("graph.microsoft.com")}/v1.0/me"
    private val base = "$me/drive/root"

    /**
     * Returns the builder, not a request, so each caller adds its own method and body.
     */
    private fun auth(url: String) = Request.Builder().url(url)
        .header("Authorization", "Bearer $token")

    /**
     * A GET on the user endpoint; only a 2xx status counts as connected.
     */
    override suspend fun testConnection(): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            auth(me).build()
                .let { client.newCall(it).execute().use { r ->
                    if (!r.isSuccessful) throw Exception("HTTP ${r.code}")
                }}
        }
    }

    override suspend fun listFiles(remotePath: String): Result<List<RemoteFile>> = runCatching {
        withContext(Dispatchers.IO) {
            // Path addressing wraps the path in colons, e.g. "/Photos" gives
            // ".../drive/root:/Photos:/children"; the root is listed directly.
            val path = if (remotePath == "/" || remotePath.isBlank())
                "$base/children"
            else
                "$base:$remotePath:/children"

            // $select limits each item to the fields toFile reads; the backslash stops Kotlin
            // treating $select as a template.
            var url: String? = "$path?\$select=id,name,folder,size,lastModifiedDateTime,eTag,file"
            val files = ArrayList<RemoteFile>()
            // Each pass fetches one page, appends its items and sets url to the next page, or to
            // null to end the loop.
            while (url != null) {
                url = auth(url).build()
                    .let { req ->
                        client.newCall(req).execute().use { resp ->
                            val body = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
                            // The body is read before the status check so an error message carries
                            // Graph's reply.
                            if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $body")
                            val obj = Json.parseToJsonElement(body).jsonObject
                            // Children take remotePath as parent; for "/" and "a.txt" toFile
                            // builds "//a.txt", which its replace turns into "/a.txt".
                            obj["value"]?.jsonArray?.mapTo(files) { it.jsonObject.toFile(remotePath) }
                            // A longer listing goes on at @odata.nextLink, which the last page lacks.
                            obj["@odata.nextLink"]?.jsonPrimitive?.content
                        }
                    }
            }
            files
        }
    }

    override suspend fun uploadFile(localStream: InputStream, remotePath: String, sizeBytes: Long, onProgress: (Long) -> Unit): Result<RemoteFile> = runCatching {
        withContext(Dispatchers.IO) {
            // The check is strict, so a file of exactly chunkSize still takes the single PUT
            // below.
            if (sizeBytes > chunkSize) return@withContext uploadSession(localStream, remotePath, sizeBytes, onProgress)
            // The whole stream is held in one array and sent in one PUT to /content; progress is
            // reported once, after success.
            val bytes = localStream.readBytes()
            auth("$base:$remotePath:/content").put(bytes.toRequestBody("application/octet-stream".toMediaType()))
                .build().let { req ->
                    client.newCall(req).execute().use { resp ->
                        val body = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
                        if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $body")
                        onProgress(bytes.size.toLong())
                        // The parent comes from the path, e.g. "/Docs/a.txt" gives "/Docs".
                        Json.parseToJsonElement(body).jsonObject.toFile(remotePath.substringBeforeLast('/'))
                    }
                }
        }
    }

    /**
     * A file over chunkSize: createUploadSession, then each chunk read from the stream is PUT to the
     * session's uploadUrl with its Content-Range; the last reply is the item.
     */
    private fun uploadSession(localStream: InputStream, remotePath: String, sizeBytes: Long, onProgress: (Long) -> Unit): RemoteFile {
        // Runs a request and returns its body, throwing with status and body on any non-2xx reply.
        fun send(req: Request): String = client.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
            if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $body")
            body
        }
        // With replace, an existing file at the path is overwritten instead of causing a conflict.
        val replace = """{"item":{"@microsoft.graph.conflictBehavior":"replace"}}""".toRequestBody("application/json".toMediaType())
        val uploadUrl = Json.parseToJsonElement(send(auth("$base:$remotePath:/createUploadSession").post(replace).build()))
            .jsonObject["uploadUrl"]?.jsonPrimitive?.content ?: throw Exception("No uploadUrl")
        // The okio buffer lets readByteArray read an exact count, throwing if the stream ends
        // first.
        val source = localStream.source().buffer()
        var offset = 0L
        var last = ""
        while (offset < sizeBytes) {
            // For 25 MiB and 10 MiB chunks: bytes 0-10485759, 10485760-20971519, then
            // 20971520-26214399; the range end is inclusive, hence the minus one.
            val chunk = source.readByteArray(minOf(chunkSize, sizeBytes - offset))
            // The uploadUrl carries its own authorisation, so the token is not sent to it.
            last = send(Request.Builder().url(uploadUrl).put(chunk.toRequestBody("application/octet-stream".toMediaType()))
                .header("Content-Range", "bytes $offset-${offset + chunk.size - 1}/$sizeBytes").build())
            offset += chunk.size
            onProgress(offset)
        }
        // The loop runs at least once because sizeBytes exceeds chunkSize, so last holds the final
        // chunk's reply, the created item.
        return Json.parseToJsonElement(last).jsonObject.toFile(remotePath.substringBeforeLast('/'))
    }

    override suspend fun downloadFile(remotePath: String, destination: OutputStream, onProgress: (Long) -> Unit): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            auth("$base:$remotePath:/content").build()
                .let { req ->
                    client.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
                        // n is the running total, and progress reports it after each write.
                        var n = 0L
                        // A missing body writes nothing and still succeeds.
                        resp.body?.byteStream()?.use { input ->
                            val buf = ByteArray(65536); var r: Int
                            while (input.read(buf).also { r = it } != -1) { destination.write(buf, 0, r); onProgress(n + r); n += r }
                        }
                    }
                }
        }
    }

    override suspend fun deleteFile(remotePath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            // The trailing colon addresses the item itself; a 404 counts as success, so deleting
            // an absent file does not fail.
            auth("$base:$remotePath:").delete().build()
                .let { req ->
                    client.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful && resp.code != 404) throw Exception("HTTP ${resp.code}")
                    }
                }
        }
    }

    override suspend fun createDirectory(remotePath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            // "/Docs/New" gives name "New" and parent "/Docs"; "/New" leaves an empty parent,
            // which becomes "/".
            val name   = remotePath.substringAfterLast('/')
            val parent = remotePath.substringBeforeLast('/').ifBlank { "/" }
            val path   = if (parent == "/") "$base/children" else "$base:$parent:/children"
            // JsonPrimitive renders the name as a quoted, escaped JSON string.
            val body   = """{"name":${JsonPrimitive(name)},"folder":{}}"""
                .toRequestBody("application/json".toMediaType())
            auth(path).post(body).build()
                .let { req ->
                    client.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful && resp.code != 409) throw Exception("HTTP ${resp.code}")
                    }
                }
        }
    }

    override suspend fun getFileMetadata(remotePath: String): Result<RemoteFile> = runCatching {
        withContext(Dispatchers.IO) {
            // Same fields as listFiles, fetched for the one item at the path.
            auth("$base:$remotePath:?\$select=id,name,folder,size,lastModifiedDateTime,eTag,file").build()
                .let { req ->
                    client.newCall(req).execute().use { resp ->
                        val body = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
                        if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $body")
                        Json.parseToJsonElement(body).jsonObject
                            .toFile(remotePath.substringBeforeLast('/'))
                    }
                }
        }
    }

    override suspend fun moveFile(fromPath: String, toPath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            val newName = toPath.substringAfterLast('/')
            // The target folder is named too (by its id, looked up by path), so a move into
            // another folder, e.g. into _Deleted/, does not stay in place.
            val parent = toPath.substringBeforeLast('/').ifBlank { "/" }
            // A first request resolves the destination folder to its id, using the same root
            // special case.
            val parentId = auth(if (parent == "/") "$base?\$select=id" else "$base:$parent:?\$select=id").build()
                .let { req ->
                    client.newCall(req).execute().use { resp ->
                        val text = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
                        if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $text")
                        Json.parseToJsonElement(text).jsonObject["id"]?.jsonPrimitive?.content
                    }
                }
            val body = """{"name":${JsonPrimitive(newName)},"parentReference":{"id":${JsonPrimitive(parentId)}}}"""
                .toRequestBody("application/json".toMediaType())
            // One PATCH renames and reparents the item together.
            auth("$base:$fromPath:")
                .method("PATCH", body).build()
                .let { req ->
                    client.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
                    }
                }
        }
    }

    /**
     * Missing fields fall back to an empty name, size 0 or Instant.EPOCH, as does an unparsable
     * date; a folder facet marks a directory, and mimeType comes only from a file facet.
     */
    private fun JsonObject.toFile(parentPath: String) = RemoteFile(
        path           = "$parentPath/${this["name"]?.jsonPrimitive?.content}".replace("//","/"),
        name           = this["name"]?.jsonPrimitive?.content ?: "",
        isDirectory    = containsKey("folder"),
        sizeBytes      = this["size"]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L,
        modifiedAt     = this["lastModifiedDateTime"]?.jsonPrimitive?.content
            ?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: Instant.EPOCH,
        etag           = this["eTag"]?.jsonPrimitive?.content,
        mimeType       = this["file"]?.jsonObject?.get("mimeType")?.jsonPrimitive?.content)
}
