// STAND-IN for the Dropbox API v2 (api.dropboxapi.com and content.dropboxapi.com), which can't be
// had here. Serves the endpoints DropboxProvider calls over a folder, behind a Bearer token:
// users/get_current_account, files/list_folder and list_folder/continue (pages of pageSize
// entries), get_metadata, create_folder_v2 (409 when it exists), delete_v2, move_v2 (409 when the
// target exists), and on the content host files/upload (Dropbox-API-Arg, overwrite),
// upload_session/start, append_v2 and finish (the cursor's offset checked, the commit as upload's)
// and files/download. Real files on disk; mounted on a ServiceHostsServer by the tests and the start
// command.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Answers Dropbox API v2 calls from files on disk under one fixed token, keeping upload sessions
 * in memory until finish; it departs from the real service where noted below.
 */
class DropboxStandIn(private val root: File, private val token: String, private val pageSize: Int = 2000) {
    private val sessions = ConcurrentHashMap<String, ByteArrayOutputStream>()

    fun mountOn(server: ServiceHostsServer) = apply {
        server.mount("api.dropboxapi.com", token) { ex, path -> api(path, arg(ex.requestBody.readBytes().decodeToString())) }
        server.mount("content.dropboxapi.com", token) { ex, path -> content(ex, path, arg(ex.requestHeaders.getFirst("Dropbox-API-Arg"))) }
    }

    private fun api(endpoint: String, arg: JsonObject): Reply = when (endpoint) {
        "/2/users/get_current_account" ->
            json(buildJsonObject { put("account_id", JsonPrimitive("dbid:stand-in")); put("email", JsonPrimitive("stand-in@localhost")) })
        "/2/files/list_folder" -> page(arg.str("path"), 0)
        // the cursor is "<where the next page starts>:<folder>"
        "/2/files/list_folder/continue" -> arg.str("cursor").let { page(it.substringAfter(':'), it.substringBefore(':').toInt()) }
        "/2/files/get_metadata" -> json(meta(existing(arg.str("path"))))
        "/2/files/create_folder_v2" -> {
            val dir = fileUnder(root, arg.str("path"))
            if (dir.exists()) throw HttpError(409, "path/conflict/folder/")
            dir.mkdirs()
            json(buildJsonObject { put("metadata", meta(dir)) })
        }
        "/2/files/delete_v2" -> {
            val f = existing(arg.str("path"))
            val meta = meta(f)
            f.deleteRecursively()
            json(buildJsonObject { put("metadata", meta) })
        }
        "/2/files/move_v2" -> {
            val from = existing(arg.str("from_path"))
            val to = fileUnder(root, arg.str("to_path"))
            if (to.exists()) throw HttpError(409, "to/conflict/")
            to.parentFile!!.mkdirs()
            if (!from.renameTo(to)) throw HttpError(500, "move failed")
            json(buildJsonObject { put("metadata", meta(to)) })
        }
        else -> throw HttpError(400, "unknown endpoint $endpoint")
    }

    private fun page(path: String, from: Int): Reply {
        val dir = existing(path)
        if (!dir.isDirectory) throw HttpError(409, "path/not_folder/")
        val all = dir.listFiles()!!.sorted()
        val to = from + minOf(pageSize, all.size - from)
        return json(buildJsonObject {
            put("entries", JsonArray(all.subList(from, to).map { meta(it) }))
            put("cursor", JsonPrimitive("$to:$path"))
            put("has_more", JsonPrimitive(to < all.size))
        })
    }

    private fun content(ex: HttpExchange, endpoint: String, arg: JsonObject): Reply = when (endpoint) {
        "/2/files/upload" -> upload(arg, ex.requestBody.readBytes())
        "/2/files/upload_session/start" -> {
            val id = UUID.randomUUID().toString()
            sessions[id] = ByteArrayOutputStream().apply { write(ex.requestBody.readBytes()) }
            json(buildJsonObject { put("session_id", JsonPrimitive(id)) })
        }
        "/2/files/upload_session/append_v2" -> { session(arg).write(ex.requestBody.readBytes()); json(JsonNull) }
        "/2/files/upload_session/finish" -> {
            val data = session(arg).apply { write(ex.requestBody.readBytes()) }.toByteArray()
            upload(arg["commit"]!!.jsonObject, data).also { sessions.remove(arg["cursor"]!!.jsonObject.str("session_id")) }
        }
        "/2/files/download" -> {
            val f = existing(arg.str("path"))
            if (!f.isFile) throw HttpError(409, "path/not_file/")
            bytes(f.readBytes()).let { Reply(it.code, it.body, it.headers + ("Dropbox-API-Result" to meta(f).toString())) }
        }
        else -> throw HttpError(400, "unknown endpoint $endpoint")
    }

    /**
     * The argument's mode is never read, so every upload replaces the file; real Dropbox defaults
     * to mode add, which does not replace an existing file.
     */
    private fun upload(arg: JsonObject, data: ByteArray): Reply {
        // mode "overwrite": an existing file is replaced; missing parent folders are created
        val f = fileUnder(root, arg.str("path"))
        if (f.isDirectory) throw HttpError(409, "path/conflict/folder/")
        f.parentFile!!.mkdirs()
        f.writeBytes(data)
        return json(meta(f))
    }

    /** The session the cursor names, when its offset is the bytes received so far. */
    private fun session(arg: JsonObject): ByteArrayOutputStream {
        val cursor = arg["cursor"]?.jsonObject ?: throw HttpError(400, "missing cursor")
        val data = sessions[cursor.str("session_id")] ?: throw HttpError(409, "lookup_failed/not_found/")
        if (cursor.str("offset").toLong() != data.size().toLong()) throw HttpError(409, "lookup_failed/incorrect_offset/")
        return data
    }

    private fun arg(text: String?): JsonObject =
        text?.let { runCatching { Json.parseToJsonElement(it) as? JsonObject }.getOrNull() } ?: JsonObject(emptyMap())

    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.content ?: throw HttpError(400, "missing $key")

    private fun existing(path: String) = fileUnder(root, path).takeIf { it.exists() } ?: throw HttpError(409, "path/not_found/")

    /**
     * Real Dropbox metadata also carries id, rev and, for files, client_modified; none of these
     * are sent here.
     */
    private fun meta(f: File) = buildJsonObject {
        put(".tag", JsonPrimitive(if (f.isDirectory) "folder" else "file"))
        put("name", JsonPrimitive(f.name))
        put("path_display", JsonPrimitive(pathUnder(root, f)))
        put("path_lower", JsonPrimitive(pathUnder(root, f).lowercase()))
        if (f.isFile) {
            put("size", JsonPrimitive(f.length()))
            put("server_modified", JsonPrimitive(Instant.ofEpochMilli(f.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString()))
            // This is a plain SHA-256 of the whole file, whereas real Dropbox hashes the SHA-256
            // digests of each 4 MiB block, so the two differ for the same content.
            put("content_hash", JsonPrimitive(hashOf(f, "SHA-256")))
        }
    }
}
