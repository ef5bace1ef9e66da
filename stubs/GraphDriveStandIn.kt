// STAND-IN for Microsoft Graph's OneDrive API (graph.microsoft.com/v1.0), which can't be had here.
// Serves the calls OneDriveProvider makes over a folder, behind a Bearer token: GET /me, and on
// /me/drive/root (the root) or /me/drive/root:<path>: (an item by path) GET item, GET
// .../children (pages of pageSize items, the next at @odata.nextLink), POST .../children (a new
// folder; 409 when the name exists), GET and PUT .../content, POST .../createUploadSession (its
// uploadUrl takes PUTs with Content-Range in order, without the token), DELETE, and PATCH with name and
// parentReference.id (move/rename; 409 when the target exists). Item ids are opaque strings the
// server hands out. Real files on disk; mounted on a ServiceHostsServer by the tests and the
// start command.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Serves OneDrive requests from files on disk and keeps upload sessions in memory, keyed by the id
 * in each uploadUrl.
 */
class GraphDriveStandIn(private val root: File, private val token: String, private val pageSize: Int = 200) {
    private val sessions = ConcurrentHashMap<String, Pair<File, ByteArrayOutputStream>>()

    fun mountOn(server: ServiceHostsServer) = apply {
        server.mount("graph.microsoft.com", token, ::handle)
        server.mount(UPLOADS, null, ::upload)
    }

    /** A PUT of "bytes <from>-<to>/<total>" to a session's uploadUrl; the last one writes the file. */
    private fun upload(ex: HttpExchange, path: String): Reply {
        val (f, data) = sessions[path.trim('/')] ?: throw HttpError(404, "itemNotFound")
        val range = Regex("""bytes (\d+)-(\d+)/(\d+)""").matchEntire(ex.requestHeaders.getFirst("Content-Range") ?: "")
            ?.groupValues?.drop(1)?.map { it.toLong() } ?: throw HttpError(400, "invalid Content-Range")
        // Fragment sizes are not checked; real OneDrive wants each fragment except the last to be
        // a multiple of 320 KiB.
        if (ex.requestMethod != "PUT" || range[0] != data.size().toLong()) throw HttpError(416, "invalidRange")
        data.write(ex.requestBody.readBytes())
        if (data.size().toLong() != range[1] + 1) throw HttpError(400, "length does not match Content-Range")
        if (data.size().toLong() < range[2]) {
            return json(buildJsonObject { put("nextExpectedRanges", JsonArray(listOf(JsonPrimitive("${data.size()}-")))) }, 202)
        }
        sessions.remove(path.trim('/'))
        val existed = f.exists()
        f.parentFile!!.mkdirs()
        f.writeBytes(data.toByteArray())
        return json(item(f), if (existed) 200 else 201)
    }

    private fun handle(ex: HttpExchange, path: String): Reply {
        if (path == "/v1.0/me" && ex.requestMethod == "GET") {
            return json(buildJsonObject {
                put("id", JsonPrimitive("stand-in"))
                put("userPrincipalName", JsonPrimitive("stand-in@localhost"))
            })
        }
        val rest = path.removePrefix("/v1.0/me/drive/root")
        if (rest == path) throw HttpError(400, "unknown resource $path")
        // "root:/a/b:/children" addresses by path; plain "root/children" is the root's
        val (itemPath, op) = if (rest.startsWith(":")) rest.drop(1).substringBeforeLast(':') to rest.substringAfterLast(':')
            else "" to rest
        val f = fileUnder(root, itemPath)
        return when (ex.requestMethod to op) {
            "GET" to "" -> json(item(existing(f)))
            "GET" to "/children" -> {
                val all = existing(f).listFiles()!!.sorted()
                val from = query(ex)["\$skiptoken"]?.toInt() ?: 0
                val to = from + minOf(pageSize, all.size - from)
                json(buildJsonObject {
                    put("value", JsonArray(all.subList(from, to).map { item(it) }))
                    if (to < all.size) put("@odata.nextLink", JsonPrimitive("http://${ex.requestHeaders.getFirst("Host")}${ex.requestURI.rawPath}?\$skiptoken=$to"))
                })
            }
            "POST" to "/children" -> {
                val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                val dir = File(existing(f), body["name"]!!.jsonPrimitive.content)
                if (!body.containsKey("folder")) throw HttpError(400, "only folders are created here")
                if (dir.exists()) throw HttpError(409, "nameAlreadyExists")
                dir.mkdir()
                json(item(dir), 201)
            }
            "GET" to "/content" -> bytes(existing(f).takeIf { it.isFile }?.readBytes() ?: throw HttpError(404, "not a file"))
            "PUT" to "/content" -> {
                // upload by path: missing parent folders are made, an existing file is replaced
                val existed = f.exists()
                if (f.isDirectory) throw HttpError(409, "nameAlreadyExists")
                f.parentFile!!.mkdirs()
                f.writeBytes(ex.requestBody.readBytes())
                json(item(f), if (existed) 200 else 201)
            }
            "POST" to "/createUploadSession" -> {
                if (f.isDirectory) throw HttpError(409, "nameAlreadyExists")
                val id = UUID.randomUUID().toString()
                sessions[id] = f to ByteArrayOutputStream()
                json(buildJsonObject { put("uploadUrl", JsonPrimitive("http://${ex.requestHeaders.getFirst("Host")}/$UPLOADS/$id")) })
            }
            "DELETE" to "" -> { existing(f).deleteRecursively(); Reply(204) }
            "PATCH" to "" -> {
                val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                val from = existing(f)
                val parent = body["parentReference"]?.jsonObject?.get("id")?.jsonPrimitive?.content
                    ?.let { fileById(root, it) } ?: from.parentFile!!
                val to = File(parent, body["name"]?.jsonPrimitive?.content ?: from.name)
                if (to != from) {
                    if (to.exists()) throw HttpError(409, "nameAlreadyExists")
                    if (!from.renameTo(to)) throw HttpError(500, "move failed")
                }
                // The id comes from the new path, so a moved or renamed item gets a new id; real
                // OneDrive keeps an item's id across moves.
                json(item(to))
            }
            else -> throw HttpError(405, "${ex.requestMethod} $path")
        }
    }

    private companion object {
        const val UPLOADS = "graph-uploads.stand-in"
    }

    private fun existing(f: File) = f.takeIf { it.exists() } ?: throw HttpError(404, "itemNotFound")

    private fun idOf(f: File) = idUnder(root, f)

    /**
     * No parentReference is sent, though real OneDrive items carry one.
     */
    private fun item(f: File): JsonObject = buildJsonObject {
        put("id", JsonPrimitive(idOf(f)))
        put("name", JsonPrimitive(if (f == root) "root" else f.name))
        put("lastModifiedDateTime", JsonPrimitive(Instant.ofEpochMilli(f.lastModified()).toString()))
        put("eTag", JsonPrimitive("\"${idOf(f)},${f.lastModified()}\""))
        if (f.isDirectory) {
            put("size", JsonPrimitive(f.walk().filter { it.isFile }.sumOf { it.length() }))
            put("folder", buildJsonObject { put("childCount", JsonPrimitive(f.list()!!.size)) })
        } else {
            put("size", JsonPrimitive(f.length()))
            put("file", buildJsonObject { put("mimeType", JsonPrimitive("application/octet-stream")) })
        }
    }
}
