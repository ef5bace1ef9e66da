/*
 * Starts an authorization-code sign-in with PKCE for Dropbox or OneDrive. oauthService picks the
 * endpoints, the client id resource and the scope, and startOAuthSignIn saves a fresh verifier
 * before it opens the browser with the verifier's SHA-256 challenge. OAuthRedirectActivity later
 * calls the same oauthService and reads the saved verifier to trade the returned code for a token.
 */
package com.lordezo.ui.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.lordezo.R
import com.lordezo.data.providers.CloudProvider
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.ProviderType
import java.security.MessageDigest
import java.security.SecureRandom

/** Where the browser sends the user back; OAuthRedirectActivity's intent filter in the manifest. */
const val OAUTH_REDIRECT_URI = "com.lordezo://oauth"

/** The sign-in service of an OAuth provider (Dropbox or OneDrive). */
class OAuthService(val authorizeUrl: String, val tokenUrl: String, val clientId: Int, val scope: String?)

/**
 * Every type other than DROPBOX gets the Microsoft endpoints, not just ONEDRIVE. Dropbox's service
 * has no scope, so no scope parameter is sent for it.
 */
fun ProviderType.oauthService(): OAuthService = when (this) {
    ProviderType.DROPBOX -> OAuthService(
        "${CloudProvider.serviceUrl("www.dropbox.com")}/oauth2/authorize",
        "${CloudProvider.serviceUrl("api.dropboxapi.com")}/oauth2/token",
        R.string.dropbox_app_key,
        null,
    )
    else -> OAuthService(
        "${CloudProvider.serviceUrl("login.microsoftonline.com")}/common/oauth2/v2.0/authorize",
        "${CloudProvider.serviceUrl("login.microsoftonline.com")}/common/oauth2/v2.0/token",
        R.string.onedrive_client_id,
        "Files.ReadWrite User.Read offline_access",
    )
}

/**
 * Opens the provider's sign-in page in the browser (authorization code with PKCE). The verifier
 * waits in [CredentialStore] under the provider's name, which also goes out as the state, until
 * OAuthRedirectActivity exchanges the returned code.
 */
fun startOAuthSignIn(context: Context, credentialStore: CredentialStore, type: ProviderType) {
    val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    // 32 random bytes encode to a 43-character unpadded base64url verifier, which is within the 43
    // to 128 characters PKCE allows.
    val verifier = Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, flags)
    // The verifier is saved before the browser opens, so it is already stored whenever the
    // redirect comes back.
    credentialStore.savePkceVerifier(type.name, verifier)
    // The S256 challenge is the base64url SHA-256 of the verifier's text, encoded with the same
    // flags.
    val challenge = Base64.encodeToString(
        MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()), flags,
    )
    val service = type.oauthService()
    val uri = Uri.parse(service.authorizeUrl).buildUpon()
        .appendQueryParameter("client_id", context.getString(service.clientId))
        .appendQueryParameter("response_type", "code")
        .appendQueryParameter("redirect_uri", OAUTH_REDIRECT_URI)
        .appendQueryParameter("code_challenge", challenge)
        .appendQueryParameter("code_challenge_method", "S256")
        .appendQueryParameter("state", type.name)
        .apply { service.scope?.let { appendQueryParameter("scope", it) } }
        .build()
    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
}
