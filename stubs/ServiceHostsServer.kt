// Not a stand-in itself: the one local HTTP server (127.0.0.1, free port) that the cloud API
// stand-ins (DropboxStandIn, GraphDriveStandIn, GoogleDriveStandIn) and the sign-in stand-in
// (SignInStandIn) mount on, each real host under "/<host>/", which is where
// CloudProvider.serviceUrl sends the providers while the system property syncflow.apiBase holds
// this server's url (start() sets it, stop() clears it). Also what they
// share: the Bearer token check, replies, errors and files under a root folder.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Routes each stood-in host to a path prefix on one local server and turns thrown HttpErrors into
 * JSON replies.
 */
class ServiceHostsServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /**
     * Serves requests to [host] carrying "Bearer [token]" (any request when [token] is null, as the
     * sign-in endpoints) with [handle] (given the path after the host).
     */
    fun mount(host: String, token: String?, handle: (HttpExchange, String) -> Reply) {
        server.createContext("/$host/") { ex ->
            val reply = try {
                if (token != null && ex.requestHeaders.getFirst("Authorization") != "Bearer $token") throw HttpError(401, "invalid access token")
                handle(ex, ex.requestURI.path.removePrefix("/$host"))
            } catch (e: HttpError) {
                // Every error is {"error": message}; the real services each use their own shape,
                // such as Dropbox's error_summary or Graph's error object with code and message.
                json(buildJsonObject { put("error", JsonPrimitive(e.message)) }, e.code)
            } catch (e: Exception) {
                json(buildJsonObject { put("error", JsonPrimitive(e.toString())) }, 500)
            }
            try {
                reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
                ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
                if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
            } finally {
                ex.close()
            }
        }
    }

    fun start() = apply { server.start(); System.setProperty("syncflow.apiBase", url) }

    fun stop() {
        server.stop(0)
        System.clearProperty("syncflow.apiBase")
    }
}

class Reply(val code: Int, val body: ByteArray = ByteArray(0), val headers: Map<String, String> = emptyMap())

class HttpError(val code: Int, message: String) : Exception(message)

fun json(body: JsonElement, code: Int = 200) =
    Reply(code, body.toString().toByteArray(), mapOf("Content-Type" to "application/json"))

fun bytes(body: ByteArray) = Reply(200, body, mapOf("Content-Type" to "application/octet-stream"))

/** The decoded query parameters of [ex]. */
fun query(ex: HttpExchange): Map<String, String> =
    (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

/** The file at [path] ("/a/b", "" or "/" for [root]) under [root]; ".." is refused. */
fun fileUnder(root: File, path: String): File {
    val rel = path.trim('/')
    if (rel.split('/').any { it == ".." }) throw HttpError(400, "path leaves the root: $path")
    return if (rel.isEmpty()) root else File(root, rel)
}

/** "/" + [f]'s path relative to [root] ("/" for the root). */
fun pathUnder(root: File, f: File) = "/" + f.relativeTo(root).invariantSeparatorsPath

fun hashOf(f: File, algorithm: String) =
    MessageDigest.getInstance(algorithm).digest(f.readBytes()).joinToString("") { "%02x".format(it) }

/** An opaque id for [f]: its path under [root], encoded (so a moved item gets a new one). */
fun idUnder(root: File, f: File): String = Base64.getUrlEncoder().withoutPadding().encodeToString(pathUnder(root, f).toByteArray())

/** The existing file under [root] that [id] (from [idUnder]) names; 404 otherwise. */
fun fileById(root: File, id: String): File =
    runCatching { String(Base64.getUrlDecoder().decode(id)) }.getOrNull()?.let { fileUnder(root, it) }
        ?.takeIf { it.exists() } ?: throw HttpError(404, "no item with id $id")
