/*
 * Completes the browser leg of the sign-in begun by startOAuthSignIn. The redirect's state names a
 * ProviderType, which selects both the stored PKCE verifier and, through oauthService, the token
 * endpoint. exchange posts the code and verifier on the IO dispatcher, then email asks the
 * provider's current-user endpoint for an address. Only a successful exchange removes the verifier
 * and broadcasts, and every path ends in finish.
 */
package com.lordezo.ui.auth

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lordezo.data.providers.CloudProvider
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.ProviderType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * Receives the browser's redirect after an OAuth sign-in (com.lordezo://oauth?code=…&state=…),
 * exchanges the code with the PKCE verifier kept for that provider, and hands the token and the
 * account's e-mail to AccountSetupViewModel by the local broadcast com.lordezo.OAUTH_RESULT.
 */
@AndroidEntryPoint(ComponentActivity::class)
class OAuthRedirectActivity : Hilt_OAuthRedirectActivity() {

    @Inject
    lateinit var credentialStore: CredentialStore

    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent?.data
        // valueOf throws on a missing or unknown name, and runCatching turns that into null, so
        // state=FOO, or no state at all, ends in the early finish below.
        val type = runCatching { ProviderType.valueOf(uri?.getQueryParameter("state").orEmpty()) }.getOrNull()
        val code = uri?.getQueryParameter("code")
        val verifier = type?.let { credentialStore.getPkceVerifier(it.name) }
        if (type == null || code == null || verifier == null) {
            Timber.w("OAuth redirect without code or pending sign-in: %s", uri)
            finish()
            return
        }
        lifecycleScope.launch {
            // Any exception from exchange reaches onFailure instead of crashing the coroutine: a
            // non-2xx token response, a missing access_token or a network error.
            runCatching { withContext(Dispatchers.IO) { exchange(type, code, verifier) } }
                .onSuccess { (token, email) ->
                    credentialStore.removePkceVerifier(type.name)
                    LocalBroadcastManager.getInstance(this@OAuthRedirectActivity).sendBroadcast(
                        Intent("com.lordezo.OAUTH_RESULT").putExtra("token", token).putExtra("email", email),
                    )
                }
                .onFailure { Timber.e(it, "OAuth code exchange failed") }
            // This runs after either outcome, so the activity closes once the result is broadcast
            // or the failure is logged.
            finish()
        }
    }

    /** The access token for [code], and the signed-in account's e-mail (blank if not to be had). */
    private fun exchange(type: ProviderType, code: String, verifier: String): Pair<String, String> {
        val service = type.oauthService()
        val form = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", code)
            .add("client_id", getString(service.clientId))
            .add("redirect_uri", OAUTH_REDIRECT_URI)
            .add("code_verifier", verifier)
            .build()
        val token = client.newCall(Request.Builder().url(service.tokenUrl).post(form).build()).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}: $text")
            // access_token is required: a 2xx body without it throws at the !!.
            Json.parseToJsonElement(text).jsonObject["access_token"]!!.jsonPrimitive.content
        }
        // A failed e-mail lookup still returns the token, paired with an empty string.
        return token to runCatching { email(type, token) }.getOrDefault("")
    }

    /** The account's e-mail from the provider's current-user call. */
    private fun email(type: ProviderType, token: String): String {
        // Dropbox's current-account call is a POST whose JSON body is the literal null; every
        // other type uses Microsoft Graph's /me with a GET.
        val req = if (type == ProviderType.DROPBOX) {
            Request.Builder().url("${CloudProvider.serviceUrl("api.dropboxapi.com")}/2/users/get_current_account")
                .post("null".toRequestBody("application/json".toMediaType()))
        } else {
            Request.Builder().url("${CloudProvider.serviceUrl("graph.microsoft.com")}/v1.0/me")
        }
        val obj = client.newCall(req.header("Authorization", "Bearer $token").build()).execute().use {
            Json.parseToJsonElement(it.body!!.string()).jsonObject
        }
        // The first of these fields that holds a string value wins, so a Graph profile whose mail
        // is null falls through to userPrincipalName; if none is present the result is empty.
        return listOf("email", "mail", "userPrincipalName")
            .firstNotNullOfOrNull { obj[it]?.jsonPrimitive?.contentOrNull }.orEmpty()
    }
}
