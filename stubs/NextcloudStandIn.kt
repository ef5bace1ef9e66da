// STAND-IN for a Nextcloud server, which can't be had here. Serves a folder over WebDAV at
// /remote.php/dav/files/<user>/ (PROPFIND depth 0/1, GET, PUT, DELETE, MKCOL, MOVE with Overwrite)
// and Nextcloud's chunked upload at /remote.php/dav/uploads/<user>/<id>/ (MKCOL, PUT numbered
// chunks, MOVE of .file assembling them in order and checking OC-Total-Length, DELETE), behind
// Basic auth. Real files on disk; used by the tests and the start command.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64

/**
 * Serves WebDAV and chunked uploads from files on disk on its own local server, with one
 * Basic-auth user; chunks are staged in a temporary folder.
 */
class NextcloudStandIn(private val root: File, private val user: String, private val password: String) {
    private val uploads: File = Files.createTempDirectory("nc-uploads").toFile()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply {
        server.createContext("/") { ex ->
            try { runCatching { handle(ex) }.onFailure { ex.reply(500) } } finally { ex.close() }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val auth = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
        if (ex.requestHeaders.getFirst("Authorization") != auth) return ex.reply(401)
        val file = fileFor(ex.requestURI.rawPath) ?: return ex.reply(404)
        when (ex.requestMethod) {
            "PROPFIND" -> {
                if (!file.exists()) return ex.reply(404)
                val entries = listOf(file) +
                    if (file.isDirectory && ex.requestHeaders.getFirst("Depth") == "1") file.listFiles()!!.sorted() else emptyList()
                // These are always the same properties, whatever the PROPFIND body asks; real
                // Nextcloud answers the requested ones, such as oc:fileid, and reports unknown
                // ones as not found.
                val xml = entries.joinToString("", "<?xml version=\"1.0\"?><d:multistatus xmlns:d=\"DAV:\">", "</d:multistatus>") {
                    "<d:response><d:href>${hrefOf(it)}</d:href><d:propstat><d:prop>" +
                        (if (it.isDirectory) "<d:resourcetype><d:collection/></d:resourcetype>"
                        else "<d:resourcetype/><d:getcontentlength>${it.length()}</d:getcontentlength>" +
                            "<d:getcontenttype>application/octet-stream</d:getcontenttype>") +
                        "<d:getlastmodified>${HTTP_DATE.format(Instant.ofEpochMilli(it.lastModified()))}</d:getlastmodified>" +
                        "<d:getetag>\"${it.lastModified()}-${it.length()}\"</d:getetag>" +
                        "</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>"
                }
                ex.reply(207, xml.toByteArray())
            }
            "GET" -> if (file.isFile) ex.reply(200, file.readBytes()) else ex.reply(404)
            "PUT" -> {
                if (!file.parentFile.isDirectory) return ex.reply(409)
                val existed = file.exists()
                file.outputStream().use { ex.requestBody.copyTo(it) }
                ex.reply(if (existed) 204 else 201)
            }
            "DELETE" -> if (file.exists()) { file.deleteRecursively(); ex.reply(204) } else ex.reply(404)
            "MKCOL" -> when {
                file.exists() -> ex.reply(405)
                !file.parentFile.isDirectory -> ex.reply(409)
                else -> { file.mkdir(); ex.reply(201) }
            }
            "MOVE" -> {
                val target = ex.requestHeaders.getFirst("Destination")?.let { fileFor(URI(it).rawPath) } ?: return ex.reply(400)
                val chunked = file.name == ".file" && file.parentFile.parentFile == uploads
                if (!file.exists() && !(chunked && file.parentFile.isDirectory)) return ex.reply(404)
                if (!target.parentFile.isDirectory) return ex.reply(409)
                val existed = target.exists()
                if (existed && ex.requestHeaders.getFirst("Overwrite") == "F") return ex.reply(412)
                if (chunked) {
                    // chunked upload: the numbered chunks of the upload folder, in order, make the file
                    val chunks = file.parentFile.listFiles()!!.filter { it.name != ".file" }.sortedBy { it.name }
                    val total = ex.requestHeaders.getFirst("OC-Total-Length")?.toLongOrNull()
                    if (total != null && total != chunks.sumOf { it.length() }) return ex.reply(400)
                    target.outputStream().use { out -> chunks.forEach { c -> c.inputStream().use { it.copyTo(out) } } }
                    file.parentFile.deleteRecursively()
                } else {
                    if (existed) target.deleteRecursively()
                    if (!file.renameTo(target)) return ex.reply(500)
                }
                ex.reply(if (existed) 204 else 201)
            }
            else -> ex.reply(405)
        }
    }

    /** The file behind a files/ or uploads/ URL path of this user; null outside them. */
    private fun fileFor(rawPath: String): File? {
        val path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8")
        for ((prefix, dir) in listOf("/remote.php/dav/files/$user" to root, "/remote.php/dav/uploads/$user" to uploads)) {
            if (path == prefix || path.startsWith("$prefix/")) {
                val rel = path.removePrefix(prefix).trim('/')
                if (rel.split('/').any { it == ".." }) return null
                return if (rel.isEmpty()) dir else File(dir, rel)
            }
        }
        return null
    }

    private fun hrefOf(f: File): String {
        val (prefix, dir) = if (f.startsWith(uploads)) "/remote.php/dav/uploads/$user" to uploads else "/remote.php/dav/files/$user" to root
        val rel = f.relativeTo(dir).invariantSeparatorsPath
        val enc = rel.split('/').filter { it.isNotEmpty() }.joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }
        return "$prefix/$enc" + if (f.isDirectory && enc.isNotEmpty()) "/" else ""
    }

    private fun HttpExchange.reply(code: Int, body: ByteArray? = null) {
        if (code == 401) responseHeaders.add("WWW-Authenticate", "Basic realm=\"nextcloud\"")
        // Errors carry no body here; real Nextcloud sends an XML error document.
        sendResponseHeaders(code, if (body == null || body.isEmpty()) -1 else body.size.toLong())
        body?.let { responseBody.write(it) }
    }

    private companion object {
        val HTTP_DATE: DateTimeFormatter = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC)
    }
}
