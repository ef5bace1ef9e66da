package com.lordezo.data.providers.google

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import com.lordezo.data.providers.CloudProvider
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.RemoteFile
import java.io.FileNotFoundException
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
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Google Drive through the Drive v3 REST API. Drive addresses items by id, so every path is
 * resolved by walking its names from the root folder.
 */
class GoogleDriveProvider(private val account: CloudAccount, private val context: Context) : CloudProvider {

    /**
     * An OAuth access token for the Google account that the stored "google_account:<name>" names,
     * from the device's account manager. Got on first request (on the IO dispatcher) rather than at
     * construction, so a malformed credential throws inside the runCatching of whichever call first
     * uses it.
     */
    private val token by lazy {
        val name = Json.parseToJsonElement(account.credentialJson)
            .jsonObject["access_token"]?.jsonPrimitive?.content.orEmpty().removePrefix("google_account:")
        AccountManager.get(context).blockingGetAuthToken(Account(name, "com.google"), "oauth2:$DRIVE_SCOPE", true)
    }
    private val client = OkHttpClient()
    private val host = CloudProvider.serviceUrl("www.googleapis.com")
    private val api = "$host/drive/v3"
    private val upload = "$host/upload/drive/v3"
    private val jsonType = "application/json".toMediaType()

    private fun auth(url: String) = Request.Builder().url(url)
        .header("Authorization", "Bearer $token")

    /** Runs [req] and returns the body; the body is read first so errors carry the server's text. */
    private fun call(req: Request): String = client.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: throw Exception("HTTP ${resp.code}")
        if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $body")
        body
    }

    private fun fetch(id: String) =
        Json.parseToJsonElement(call(auth("$api/files/$id?fields=$FIELDS").build())).jsonObject

    /** Items in folder [parentId], only those called [name] when given, over all result pages. */
    private fun children(parentId: String, name: String? = null): List<JsonObject> {
        // Drive queries quote names in single quotes, escaping backslash and quote.
        val q = "'$parentId' in parents and trashed = false" +
            (name?.let { " and name = '${it.replace("\\", "\\\\").replace("'", "\\'")}'" } ?: "")
        val files = ArrayList<JsonObject>()
        var pageToken: String? = null
        do {
            val url = "$api/files".toHttpUrl().newBuilder()
                .addQueryParameter("q", q)
                .addQueryParameter("fields", "nextPageToken,files($FIELDS)")
                .addQueryParameter("pageSize", "1000")
                .apply { pageToken?.let { addQueryParameter("pageToken", it) } }
                .build()
            val obj = Json.parseToJsonElement(call(auth(url.toString()).build())).jsonObject
            obj["files"]?.jsonArray?.mapTo(files) { it.jsonObject }
            pageToken = obj["nextPageToken"]?.jsonPrimitive?.content
        } while (pageToken != null)
        return files
    }

    /** The item at [remotePath]: "/" and "" are the root; a missing name throws. */
    private fun find(remotePath: String): JsonObject =
        remotePath.split('/').filter { it.isNotEmpty() }.fold(fetch("root")) { parent, name ->
            children(parent.str("id")!!, name).firstOrNull() ?: throw FileNotFoundException(remotePath)
        }

    override suspend fun testConnection(): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            call(auth("$api/about?fields=user").build())
            Unit
        }
    }

    override suspend fun listFiles(remotePath: String): Result<List<RemoteFile>> = runCatching {
        withContext(Dispatchers.IO) {
            children(find(remotePath).str("id")!!).map { it.toFile(remotePath.trimEnd('/')) }
        }
    }

    override suspend fun uploadFile(localStream: InputStream, remotePath: String, sizeBytes: Long, onProgress: (Long) -> Unit): Result<RemoteFile> = runCatching {
        withContext(Dispatchers.IO) {
            // The whole stream is buffered in memory before the request is sent.
            val bytes = localStream.readBytes()
            val parentPath = remotePath.substringBeforeLast('/', "")
            val parentId = find(parentPath).str("id")!!
            val name = remotePath.substringAfterLast('/')
            // An existing file of that name gets new content; otherwise a file is created in the
            // parent. Metadata and content go up together as multipart/related.
            val existing = children(parentId, name).firstOrNull()?.str("id")
            val meta = if (existing != null) "{}"
                else """{"name":${JsonPrimitive(name)},"parents":[${JsonPrimitive(parentId)}]}"""
            val body = MultipartBody.Builder().setType("multipart/related".toMediaType())
                .addPart(meta.toRequestBody(jsonType))
                .addPart(bytes.toRequestBody("application/octet-stream".toMediaType()))
                .build()
            val req = if (existing != null)
                auth("$upload/files/$existing?uploadType=multipart&fields=$FIELDS").patch(body)
            else
                auth("$upload/files?uploadType=multipart&fields=$FIELDS").post(body)
            val text = call(req.build())
            // Progress is reported once, with the full size, only after the server accepts it.
            onProgress(bytes.size.toLong())
            Json.parseToJsonElement(text).jsonObject.toFile(parentPath)
        }
    }

    override suspend fun downloadFile(remotePath: String, destination: OutputStream, onProgress: (Long) -> Unit): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            val req = auth("$api/files/${find(remotePath).str("id")}?alt=media").build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
                var n = 0L
                resp.body?.byteStream()?.use { input ->
                    val buf = ByteArray(65536); var r: Int
                    // onProgress receives the running total including this chunk.
                    while (input.read(buf).also { r = it } != -1) { destination.write(buf, 0, r); n += r; onProgress(n) }
                }
            }
        }
    }

    override suspend fun deleteFile(remotePath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            call(auth("$api/files/${find(remotePath).str("id")}").delete().build())
            Unit
        }
    }

    override suspend fun createDirectory(remotePath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            val parentId = find(remotePath.substringBeforeLast('/', "")).str("id")!!
            val name = remotePath.substringAfterLast('/')
            // Drive allows two items of one name, so an existing one counts as done instead.
            if (children(parentId, name).isEmpty()) {
                val meta = """{"name":${JsonPrimitive(name)},"mimeType":"$FOLDER","parents":[${JsonPrimitive(parentId)}]}"""
                call(auth("$api/files?fields=id").post(meta.toRequestBody(jsonType)).build())
            }
            Unit
        }
    }

    override suspend fun getFileMetadata(remotePath: String): Result<RemoteFile> = runCatching {
        withContext(Dispatchers.IO) {
            find(remotePath).toFile(remotePath.substringBeforeLast('/', ""))
        }
    }

    override suspend fun moveFile(fromPath: String, toPath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            val item = find(fromPath)
            val targetId = find(toPath.substringBeforeLast('/', "")).str("id")!!
            val parents = item["parents"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
            // A new folder is added and the old ones removed; a rename in place keeps its parent.
            val url = "$api/files/${item.str("id")}".toHttpUrl().newBuilder()
                .addQueryParameter("fields", "id")
                .apply {
                    if (targetId !in parents) {
                        addQueryParameter("addParents", targetId)
                        addQueryParameter("removeParents", parents.joinToString(","))
                    }
                }
                .build()
            val body = """{"name":${JsonPrimitive(toPath.substringAfterLast('/'))}}""".toRequestBody(jsonType)
            call(auth(url.toString()).patch(body).build())
            Unit
        }
    }

    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.content

    /**
     * replace collapses the "//" that a "/" parent produces. A missing size (folders) gives 0,
     * and an unparsable date gives EPOCH.
     */
    private fun JsonObject.toFile(parentPath: String) = RemoteFile(
        path        = "$parentPath/${str("name")}".replace("//", "/"),
        name        = str("name") ?: "",
        isDirectory = str("mimeType") == FOLDER,
        sizeBytes   = str("size")?.toLongOrNull() ?: 0L,
        modifiedAt  = str("modifiedTime")?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: Instant.EPOCH,
        etag        = str("md5Checksum"),
        mimeType    = str("mimeType"),
    )

    private companion object {
        const val FOLDER = "application/vnd.google-apps.folder"
        const val DRIVE_SCOPE = "https://www.googleapis.com/auth/drive"
        const val FIELDS = "id,name,mimeType,size,modifiedTime,md5Checksum,parents"
    }
}
