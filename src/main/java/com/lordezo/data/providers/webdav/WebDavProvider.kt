/*
 * Implements a cloud storage backend over WebDAV with OkHttp, sending PROPFIND, PUT, GET, DELETE,
 * MKCOL and MOVE requests to paths resolved against the account's server URL. Every request goes
 * through one lazily built client whose interceptor adds Basic credentials read from the account's
 * JSON and re-sends redirects that stay on the same host. Each public call runs on the IO
 * dispatcher inside runCatching, so HTTP errors, XML errors and malformed credentials come back as
 * a failed Result instead of a thrown exception. Listing and metadata lookups parse the
 * multistatus XML into RemoteFile values. An upload is chained as a PUT to a temp name, a MOVE,
 * and then a metadata lookup.
 */
package com.lordezo.data.providers.webdav

import com.lordezo.data.providers.CloudProvider
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.RemoteFile
import java.io.InputStream
import java.io.OutputStream
import java.io.StringReader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import timber.log.Timber

/**
 * WebDAV provider.
 *
 * Upload atomicity: files are uploaded to a hidden temp path
 *   `{parent}/.{filename}.sfpart` and then MOVE-ed to the final name, so a
 *   concurrent reader never sees a partial file.
 */
open class WebDavProvider(
    protected val account: CloudAccount,
) : CloudProvider {

    /**
     * Trailing slashes are stripped so url() can append segments cleanly; a null serverUrl yields
     * an empty string, which url() then handles through its fallback branch.
     */
    protected open val baseUrl: String
        get() = account.serverUrl?.trimEnd('/') ?: ""

    protected fun url(path: String): String {
        val base = baseUrl
        val httpUrl = base.toHttpUrlOrNull()
            // Fallback: append path directly if base URL is not a valid HttpUrl
            ?: return "$base/${path.trimStart('/')}"
        return httpUrl.newBuilder()
            .addPathSegments(path.trimStart('/'))
            .build()
            .toString()
    }

    /**
     * The client is built on first use, so credentials are read once per provider instance.
     * Malformed JSON or a non-object root throws at that point, and because the first use happens
     * inside a runCatching block it surfaces as that call's failure. The five-minute read and
     * write timeouts apply to each socket operation, not to a whole transfer.
     */
    protected val client: OkHttpClient by lazy {
        // Credentials are stored as JSON; missing fields fall back to empty strings.
        val creds = Json.parseToJsonElement(account.credentialJson).jsonObject
        val username = creds["username"]?.jsonPrimitive?.content ?: ""
        val password = creds["password"]?.jsonPrimitive?.content ?: ""
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .addInterceptor { chain ->
                // Credentials added once here — not on each individual request
                val authRequest = chain.request().newBuilder()
                    .header("Authorization", Credentials.basic(username, password))
                    .build()
                val response = chain.proceed(authRequest)
                // Follow 301–308 redirects only when they stay on the same host
                if (response.code in 301..308) {
                    // A missing Location header, or a relative one that toHttpUrlOrNull cannot
                    // parse, hands the redirect response back unchanged.
                    val location = response.header("Location") ?: return@addInterceptor response
                    val redirectHost = location.toHttpUrlOrNull()?.host ?: return@addInterceptor response
                    // The retry reuses the same method, headers and body, so a PROPFIND is re-sent
                    // as is. Only one hop is followed, because the second response is returned
                    // without checking its code. A redirect to another host is returned to the
                    // caller untouched.
                    if (redirectHost == authRequest.url.host) {
                        // Closing the first response releases its connection before the chain
                        // issues a second request.
                        response.close()
                        return@addInterceptor chain.proceed(authRequest.newBuilder().url(location).build())
                    }
                }
                response
            }
            .build()
    }

    override suspend fun testConnection(): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            // A Depth 0 PROPFIND on the base URL itself; only the status is checked and the body
            // is never parsed.
            val response = client.newCall(
                Request.Builder()
                    .url(baseUrl)
                    .method("PROPFIND", PROPFIND_BODY)
                    .header("Depth", "0")
                    .build()
            ).execute()
            response.use {
                Timber.d("WebDAV testConnection %d url=%s", it.code, baseUrl)
                if (!it.isSuccessful && it.code != 207) throw Exception("HTTP ${it.code} ${it.message}")
            }
        }
    }.onFailure { Timber.e(it, "WebDAV testConnection failed") }

    override suspend fun listFiles(remotePath: String): Result<List<RemoteFile>> = runCatching {
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url(remotePath))
                .method("PROPFIND", PROPFIND_BODY)
                .header("Depth", "1")
                .build()
            // Depth 1 returns the folder plus its direct children. Any status other than exactly
            // 207 fails, even another 2xx, and parsePropfind drops the first entry, which is the
            // folder.
            client.newCall(request).execute().use { response ->
                if (response.code != 207) throw Exception("HTTP ${response.code}")
                val xml = response.body?.string() ?: ""
                parsePropfind(xml, remotePath)
            }
        }
    }

    override suspend fun uploadFile(
        localStream: InputStream,
        remotePath: String,
        sizeBytes: Long,
        onProgress: (bytesUploaded: Long) -> Unit,
    ): Result<RemoteFile> = runCatching {
        withContext(Dispatchers.IO) {
            // Upload to a hidden temp file first, then MOVE to final filename.
            // This ensures a reader never observes a half-written file.
            val tmpPath = tempPathFor(remotePath)

            // sizeBytes is sent as Content-Length, so it must equal the number of bytes the stream
            // yields. writeTo reads localStream to the end and closes it through the okio source.
            val body = object : RequestBody() {
                override fun contentType() = "application/octet-stream".toMediaType()
                override fun contentLength() = sizeBytes
                override fun writeTo(sink: BufferedSink) {
                    localStream.source().use { source -> sink.writeAll(source) }
                }
            }
            val putResponse = client.newCall(
                Request.Builder().url(url(tmpPath)).put(body).build()
            ).execute()
            putResponse.use {
                if (!it.isSuccessful) throw Exception("Upload HTTP ${it.code}")
            }

            // Atomic rename from tmp → final
            moveFile(tmpPath, remotePath).onFailure { moveErr ->
                runCatching { deleteFile(tmpPath) } // best-effort cleanup of the temp file
                // Rethrowing inside onFailure escapes withContext and is caught by the outer
                // runCatching. A failed MOVE therefore fails the upload with the MOVE error, after
                // one attempt to delete the temp file whose own result is ignored.
                throw moveErr
            }
            // Progress is reported once, with the full size, and only after the MOVE succeeds; no
            // intermediate values are sent.
            onProgress(sizeBytes)
            // A failed lookup here fails the whole upload even though the file already sits at its
            // final name.
            getFileMetadata(remotePath).getOrThrow()
        }
    }

    /** Returns the hidden temp path used during atomic uploads for [remotePath]. */
    private fun tempPathFor(remotePath: String): String {
        // Example: docs/report.pdf gives parent docs and temp path docs/.report.pdf.sfpart;
        // report.pdf has no slash, so the parent is empty and the temp path is .report.pdf.sfpart.
        val parent = remotePath.substringBeforeLast('/', missingDelimiterValue = "")
        val name = remotePath.substringAfterLast('/')
        val tmpName = ".$name.sfpart"
        return if (parent.isEmpty()) tmpName else "$parent/$tmpName"
    }

    override suspend fun downloadFile(
        remotePath: String,
        destination: OutputStream,
        onProgress: (bytesDownloaded: Long) -> Unit,
    ): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            client.newCall(Request.Builder().url(url(remotePath)).get().build()).execute().use { response ->
                if (!response.isSuccessful) throw Exception("Download HTTP ${response.code}")
                // When the response has no body, the call ends successfully with nothing written.
                val body = response.body ?: return@use
                var downloaded = 0L
                body.byteStream().use { input ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n == -1) break
                        destination.write(buf, 0, n)
                        downloaded += n
                        // onProgress receives the running total, for example 65536 and then 131072
                        // after two reads that each fill the buffer. destination is neither
                        // flushed nor closed here.
                        onProgress(downloaded)
                    }
                }
            }
        }
    }

    override suspend fun deleteFile(remotePath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            // Any non-2xx status becomes a failure, including a 404 for a path that is already
            // gone.
            client.newCall(Request.Builder().url(url(remotePath)).delete().build())
                .execute().use { if (!it.isSuccessful) throw Exception("Delete HTTP ${it.code}") }
        }
    }

    override suspend fun createDirectory(remotePath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            // Apart from the two tolerated codes, any non-2xx status fails with a message holding
            // only the numeric code.
            client.newCall(Request.Builder().url(url(remotePath)).method("MKCOL", null).build())
                .execute().use {
                    // 405 = dir exists, 423 = locked — both are fine for idempotency
                    if (!it.isSuccessful && it.code != 405 && it.code != 423) throw Exception("${it.code}")
                }
        }
    }

    override suspend fun getFileMetadata(remotePath: String): Result<RemoteFile> = runCatching {
        withContext(Dispatchers.IO) {
            // Depth 0 returns one response describing the target itself. Passing the parent lets
            // parsePropfind rebuild the path as parent/name, and dropFirst=false keeps that single
            // entry.
            client.newCall(
                Request.Builder().url(url(remotePath)).method("PROPFIND", PROPFIND_BODY).header("Depth", "0").build()
            ).execute().use { response ->
                if (response.code != 207) throw Exception("HTTP ${response.code}")
                val xml = response.body?.string() ?: ""
                parsePropfind(xml, remotePath.substringBeforeLast('/'), dropFirst = false)
                    .firstOrNull() ?: throw Exception("File not found")
            }
        }
    }

    override suspend fun moveFile(fromPath: String, toPath: String): Result<Unit> = runCatching {
        withContext(Dispatchers.IO) {
            // Destination must be an absolute URL, so toPath also goes through url(). Overwrite T
            // lets the move replace an existing file at toPath, which uploadFile needs when it
            // re-uploads a file that already exists.
            client.newCall(
                Request.Builder()
                    .url(url(fromPath))
                    .method("MOVE", null)
                    .header("Destination", url(toPath))
                    .header("Overwrite", "T")
                    .build()
            ).execute().use { if (!it.isSuccessful) throw Exception("MOVE HTTP ${it.code}") }
        }
    }

    // ── PROPFIND XML parser (namespace-aware) ───────────────────

    /**
     * Parses WebDAV multistatus XML responses. Tags are compared by their
     * lower-cased local name, so namespace prefixes do not matter.
     *
     * @param dropFirst When true, skips the first `<d:response>` — used with
     *   Depth:1 PROPFIND listings to exclude the directory entry itself.
     *   Pass false for single-file PROPFIND (Depth:0) where the first entry IS the file.
     */
    private fun parsePropfind(xml: String, parentPath: String, dropFirst: Boolean = true): List<RemoteFile> {
        val results = mutableListOf<RemoteFile>()
        val factory = XmlPullParserFactory.newInstance().also { it.isNamespaceAware = true }
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        // This per-response state is reset at each response start tag and consumed when that
        // response ends; inProp separates the entry's own href from the property values.
        var href = ""
        var size = 0L
        var modified = java.time.Instant.EPOCH
        var isDir = false
        var etag: String? = null
        var contentType: String? = null
        var inResponse = false
        var inProp = false

        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            // Lowercasing the local name lets elements match regardless of case.
            val local = parser.name?.substringAfterLast(':')?.lowercase()
            when (parser.eventType) {
                XmlPullParser.START_TAG -> when (local) {
                    "response" -> {
                        inResponse = true; href = ""; size = 0; modified = java.time.Instant.EPOCH
                        isDir = false; etag = null; contentType = null
                    }
                    "prop" -> inProp = true
                    "href" -> if (inProp.not()) href = parser.nextText().trim()
                    "getcontentlength" -> if (inProp) size = parser.nextText().trim().toLongOrNull() ?: 0L
                    "getetag" -> if (inProp) etag = parser.nextText().trim().trim('"')
                    "getcontenttype" -> if (inProp) contentType = parser.nextText().trim()
                    "getlastmodified" -> if (inProp) {
                        // An unparseable date falls back to EPOCH through parseHttpDate.
                        modified = parseHttpDate(parser.nextText().trim())
                    }
                    "collection" -> if (inProp) isDir = true
                }
                XmlPullParser.END_TAG -> when (local) {
                    "prop" -> inProp = false
                    "response" -> if (inResponse && href.isNotBlank()) {
                        // Example: href /dav/docs/sub/ loses its trailing slash and yields the
                        // name sub; the directory flag comes only from a collection element inside
                        // prop.
                        var name = href.trimEnd('/').substringAfterLast('/')
                        try {
                            // Decoding turns a%20b+c into a b+c.
                            name = decodeWebDavSegment(name)
                        } catch (e: Exception) {
                            // keep the raw segment when it cannot be decoded
                        }
                        // Skip names that could escape the parent directory
                        if (!name.contains("..") && !name.contains('/') && !name.contains('\\')) {
                            // A name that contains '..', '/' or '\' after decoding, such as one
                            // whose href held %2F, is dropped by the check above. Doubled slashes
                            // are collapsed here: parent / and name x.txt give //x.txt, which is
                            // stored as /x.txt.
                            val remotePath = "$parentPath/$name".replace("//", "/")
                            results += RemoteFile(
                                path = remotePath,
                                name = name,
                                isDirectory = isDir,
                                sizeBytes = size,
                                modifiedAt = modified,
                                etag = etag,
                                mimeType = contentType,
                            )
                        }
                        inResponse = false
                    }
                }
            }
            // nextText leaves the parser on the element's end tag, so this next() moves past it,
            // and those end tags never reach the END_TAG branch.
            parser.next()
        }
        // Drop the first <response> — it's the directory itself in a Depth:1 PROPFIND.
        // For Depth:0 (getFileMetadata) the first entry IS the target file; keep it.
        return if (dropFirst) results.drop(1) else results
    }

    /** Percent-decodes one href segment ('+' stays a plus, as in a URL path). */
    private fun decodeWebDavSegment(segment: String): String =
        java.net.URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8")

    /**
     * Expects the RFC 1123 form used by getlastmodified; any other format, or a blank value,
     * yields EPOCH instead of failing the listing.
     */
    private fun parseHttpDate(s: String): java.time.Instant = try {
        java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.parse(s) { java.time.Instant.from(it) }
    } catch (e: Exception) {
        java.time.Instant.EPOCH
    }

    companion object {
        /**
         * One shared request body that asks only for the five properties the parser reads. It is
         * reused across calls because its content is an in-memory string.
         */
        private val PROPFIND_BODY = """<?xml version="1.0"?>
<d:propfind xmlns:d="DAV:">
  <d:prop>
    <d:resourcetype/><d:getcontentlength/><d:getlastmodified/><d:getetag/><d:getcontenttype/>
  </d:prop>
</d:propfind>""".toRequestBody("application/xml".toMediaType())
    }
}
