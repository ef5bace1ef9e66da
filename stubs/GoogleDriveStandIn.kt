// STAND-IN for the Google Drive API v3 (www.googleapis.com/drive/v3 and /upload/drive/v3), which
// can't be had here. Serves the calls GoogleDriveProvider makes over a folder, behind a Bearer
// token: GET about; GET files?q='<id>' in parents [and name = '<name>'] (list or look up by name);
// GET files/<id> (metadata, or the content with alt=media; "root" is the root folder); POST files
// (a new folder from JSON metadata); POST upload/files and PATCH upload/files/<id> with
// uploadType=multipart (multipart/related: JSON metadata, then the content); PATCH files/<id>
// (name, addParents/removeParents); DELETE files/<id>. Ids are opaque strings the server hands
// out. A folder can't hold two items of one name, so creating a second one answers 409. Real files
// on disk; mounted on a ServiceHostsServer by the tests and the start command.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Serves Drive v3 requests from files on disk, with ids that encode each item's path.
 */
class GoogleDriveStandIn(private val root: File, private val token: String) {

    fun mountOn(server: ServiceHostsServer) = apply { server.mount("www.googleapis.com", token, ::handle) }

    private fun handle(ex: HttpExchange, path: String): Reply {
        val q = query(ex)
        val id = path.substringAfter("/files/", "").ifEmpty { null }
        return when (ex.requestMethod to (id?.let { path.removeSuffix("/$it") } ?: path)) {
            "GET" to "/drive/v3/about" -> json(buildJsonObject {
                put("user", buildJsonObject { put("emailAddress", JsonPrimitive("stand-in@localhost")) })
            })
            "GET" to "/drive/v3/files" -> if (id == null) list(q["q"] ?: "") else {
                val f = byId(id)
                if (q["alt"] == "media") bytes(f.takeIf { it.isFile }?.readBytes() ?: throw HttpError(403, "not a file"))
                else json(meta(f))
            }
            "POST" to "/drive/v3/files" -> {
                val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                if (body["mimeType"]?.jsonPrimitive?.content != FOLDER) throw HttpError(400, "only folders are created here")
                val dir = newChild(body)
                dir.mkdir()
                json(meta(dir))
            }
            "POST" to "/upload/drive/v3/files", "PATCH" to "/upload/drive/v3/files" -> {
                if (q["uploadType"] != "multipart") throw HttpError(400, "uploadType=multipart expected")
                val (metaJson, content) = multipart(ex)
                // On an update the metadata part is not applied, so a new name in it is dropped;
                // real Drive applies it along with the content.
                val f = if (id == null) newChild(metaJson) else byId(id).also { if (!it.isFile) throw HttpError(400, "not a file") }
                f.writeBytes(content)
                json(meta(f))
            }
            "PATCH" to "/drive/v3/files" -> {
                val f = byId(id ?: throw HttpError(400, "no file id"))
                val name = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject["name"]
                    ?.jsonPrimitive?.content ?: f.name
                // one folder per item here: a new parent must come with the old one removed
                val parent = q["addParents"]?.let { add ->
                    if (q["removeParents"]?.split(',') != listOf(idOf(f.parentFile!!))) throw HttpError(400, "an item has one parent here")
                    byId(add).also { if (!it.isDirectory) throw HttpError(400, "parent is not a folder") }
                } ?: f.parentFile!!
                val to = File(parent, name)
                if (to != f) {
                    if (to.exists()) throw HttpError(409, "an item of that name exists")
                    if (!f.renameTo(to)) throw HttpError(500, "move failed")
                }
                json(meta(to))
            }
            "DELETE" to "/drive/v3/files" -> {
                byId(id ?: throw HttpError(400, "no file id")).deleteRecursively()
                Reply(204)
            }
            else -> throw HttpError(404, "${ex.requestMethod} $path")
        }
    }

    /** Answers a files.list query: "'<id>' in parents", optionally "and name = '<name>'". */
    private fun list(query: String): Reply {
        // Other q terms, such as trashed = false or mimeType tests that real Drive evaluates, are
        // ignored here.
        val parent = Regex("'([^']*)' in parents").find(query)?.groupValues?.get(1) ?: throw HttpError(400, "no parent in q")
        val name = Regex("""name = '((?:[^'\\]|\\.)*)'""").find(query)?.groupValues?.get(1)
            ?.replace(Regex("""\\(.)"""), "$1")
        val dir = byId(parent)
        val children = dir.listFiles()!!.sorted().filter { name == null || it.name == name }
        // All children come in one reply with no nextPageToken, unlike real Drive, which pages
        // them.
        return json(buildJsonObject { put("files", JsonArray(children.map { meta(it) })) })
    }

    /** A new item's file from metadata {name, parents: [id]}, refused when the name is taken. */
    private fun newChild(meta: JsonObject): File {
        val parent = meta["parents"]?.jsonArray?.singleOrNull()?.jsonPrimitive?.content ?: throw HttpError(400, "one parent expected")
        val f = File(byId(parent), meta["name"]?.jsonPrimitive?.content ?: throw HttpError(400, "no name"))
        // Real Drive accepts a duplicate name in a folder.
        if (f.exists()) throw HttpError(409, "an item of that name exists")
        return f
    }

    /** The JSON metadata part and the content part of a multipart/related body. */
    private fun multipart(ex: HttpExchange): Pair<JsonObject, ByteArray> {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.trim('"')?.ifEmpty { null } ?: throw HttpError(400, "multipart/related expected")
        // ISO-8859-1 maps bytes to chars one to one, so the content survives the split unchanged
        val parts = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1).split("--$boundary")
            .drop(1).dropLast(1).map { it.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1) }
        if (parts.size != 2) throw HttpError(400, "metadata and content parts expected")
        return Json.parseToJsonElement(parts[0].decodeToString()).jsonObject to parts[1]
    }

    private fun idOf(f: File) = idUnder(root, f)

    private fun byId(id: String) = if (id == "root") root else fileById(root, id)

    /**
     * All fields are sent and the fields parameter is ignored; real Drive v3 sends only a few
     * unless fields asks for more.
     */
    private fun meta(f: File) = buildJsonObject {
        put("id", JsonPrimitive(idOf(f)))
        put("name", JsonPrimitive(if (f == root) "My Drive" else f.name))
        put("mimeType", JsonPrimitive(if (f.isDirectory) FOLDER else "application/octet-stream"))
        put("modifiedTime", JsonPrimitive(Instant.ofEpochMilli(f.lastModified()).toString()))
        if (f != root) put("parents", JsonArray(listOf(JsonPrimitive(idOf(f.parentFile!!)))))
        if (f.isFile) {
            // Drive sends sizes as strings
            put("size", JsonPrimitive(f.length().toString()))
            put("md5Checksum", JsonPrimitive(hashOf(f, "MD5")))
        }
    }

    private companion object {
        const val FOLDER = "application/vnd.google-apps.folder"
    }
}
