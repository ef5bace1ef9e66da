// STAND-IN for the OAuth sign-in services of Dropbox (www.dropbox.com/oauth2/authorize,
// api.dropboxapi.com/oauth2/token) and Microsoft (login.microsoftonline.com/common/oauth2/v2.0/
// authorize and /token), which can't be had here. A plain stand-in: the authorize page signs the
// user in at once and redirects with a one-time code bound to the PKCE challenge, client id and
// redirect uri; the token endpoint checks the verifier against that challenge and issues [token],
// the one the API stand-ins are given. Mounted on a ServiceHostsServer by the tests and the start
// command.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Imitates the Dropbox and Microsoft PKCE sign-in: authorize binds a one-time code to the client
 * id, redirect uri and S256 challenge, and token checks them before answering.
 */
class SignInStandIn(private val token: String) {
    private class Grant(val clientId: String, val redirectUri: String, val challenge: String)
    private val grants = ConcurrentHashMap<String, Grant>()

    fun mountOn(server: ServiceHostsServer) = apply {
        server.mount("www.dropbox.com/oauth2", null) { ex, path -> if (path == "/authorize") authorize(ex) else throw HttpError(404, path) }
        server.mount("api.dropboxapi.com/oauth2", null) { ex, path -> if (path == "/token") token(ex) else throw HttpError(404, path) }
        server.mount("login.microsoftonline.com/common/oauth2/v2.0", null) { ex, path ->
            when (path) { "/authorize" -> authorize(ex); "/token" -> token(ex); else -> throw HttpError(404, path) }
        }
    }

    /**
     * Redirects at once with a code, whereas the real services first show a sign-in page.
     */
    private fun authorize(ex: HttpExchange): Reply {
        val q = query(ex)
        if (q["response_type"] != "code" || q["code_challenge_method"] != "S256") throw HttpError(400, "unsupported_response_type")
        val redirect = q["redirect_uri"] ?: throw HttpError(400, "redirect_uri missing")
        val code = UUID.randomUUID().toString()
        grants[code] = Grant(q["client_id"] ?: throw HttpError(400, "client_id missing"), redirect, q["code_challenge"] ?: throw HttpError(400, "code_challenge missing"))
        val state = q["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") }.orEmpty()
        return Reply(302, headers = mapOf("Location" to "$redirect?code=$code$state"))
    }

    private fun token(ex: HttpExchange): Reply {
        val form = ex.requestBody.readBytes().decodeToString().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val grant = form["code"]?.let { grants.remove(it) }
        val challenge = form["code_verifier"]?.let {
            Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()))
        }
        if (form["grant_type"] != "authorization_code" || grant == null || grant.challenge != challenge ||
            grant.clientId != form["client_id"] || grant.redirectUri != form["redirect_uri"]
        ) throw HttpError(400, "invalid_grant")
        return json(buildJsonObject {
            // Always the same fixed token, unlike the real services, which issue a new one per
            // exchange.
            put("access_token", JsonPrimitive(token))
            put("token_type", JsonPrimitive("bearer"))
            put("expires_in", JsonPrimitive(3600))
        })
    }

    companion object {
        /** The user's browser: opens [url] (the sign-in page signs in at once) and returns where it redirects. */
        fun browse(url: String): String = (URI(url).toURL().openConnection() as HttpURLConnection).run {
            instanceFollowRedirects = false
            try { getHeaderField("Location") ?: throw IllegalStateException("no redirect from $url: HTTP $responseCode") } finally { disconnect() }
        }
    }
}
