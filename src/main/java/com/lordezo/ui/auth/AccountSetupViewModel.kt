/*
 * Backs a cloud-account setup form. The form fields live in a state flow, and OAuth results arrive
 * through a local broadcast. UI edits go through update. buildEntityWithCreds turns the current
 * state into a CloudAccountEntity plus a credential JSON string, or returns null when required
 * fields are missing. testConnection merges that JSON into the entity to build a provider. save
 * instead sends an entity with an empty credentialJson to the repository, with the JSON passed
 * alongside it.
 */
package com.lordezo.ui.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.providers.ProviderFactory
import com.lordezo.data.repository.AccountRepository
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.ProviderType
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@HiltViewModel
class AccountSetupViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val providerFactory:   ProviderFactory,
    val credentialStore:           CredentialStore,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _state = MutableStateFlow(AccountSetupState())
    val state = _state.asStateFlow()

    /**
     * Broadcasts without a "token" extra are ignored, and a missing "email" extra becomes an empty
     * string.
     */
    private val oauthReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            val token = intent.getStringExtra("token") ?: return
            val email = intent.getStringExtra("email") ?: ""
            // Without a typed display name, fall back to the e-mail, then the provider name.
            _state.update { current ->
                val autoName = current.displayName.ifBlank {
                    email.ifBlank { current.providerType?.friendlyName().orEmpty() }
                }
                current.copy(
                    displayName = autoName,
                    oauthToken  = token,
                    oauthEmail  = email,
                )
            }
        }
    }

    /**
     * The receiver is registered for this ViewModel's lifetime, and onCleared must unregister it
     * so the LocalBroadcastManager stops holding a reference to this instance.
     */
    init {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(oauthReceiver, IntentFilter("com.lordezo.OAUTH_RESULT"))
    }

    override fun onCleared() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(oauthReceiver)
        super.onCleared()
    }

    fun update(transform: AccountSetupState.() -> AccountSetupState) {
        _state.update { it.transform().copy(testResult = null).let { next ->
            next.copy(isPlainHttp = next.serverUrl.startsWith("http://", ignoreCase = true))
        }}
    }

    /** Stores a sentinel token naming the chosen Google account. */
    fun onGoogleAccountChosen(accountName: String) {
        _state.update { s ->
            s.copy(
                oauthEmail  = accountName,
                oauthToken  = "google_account:$accountName",
                displayName = s.displayName.ifBlank { accountName },
            )
        }
    }

    fun testConnection() {
        // Validation runs before the coroutine starts, so an incomplete form only sets error and
        // never changes isTesting.
        val entity = buildEntity() ?: run { _state.update { it.copy(error = "Fill in all required fields first") }; return }
        viewModelScope.launch {
            _state.update { it.copy(isTesting = true, testResult = null, error = null) }
            // A failure while constructing the provider is reported as a test failure. Failures
            // from testConnection come back inside its Result and are read through
            // exceptionOrNull.
            val provider = runCatching { providerFactory.create(entity.toDomain()) }.getOrElse { e ->
                _state.update { it.copy(isTesting = false, testResult = TestResult.Failure(e.message ?: "Provider error")) }
                return@launch
            }
            val result = provider.testConnection()
            val testResult = if (result.isSuccess) TestResult.Success
                else TestResult.Failure(result.exceptionOrNull()?.message ?: "Connection failed")
            _state.update { it.copy(isTesting = false, testResult = testResult) }
        }
    }

    fun save() {
        // The entity and the credential JSON come back as a pair and are handed to insert as
        // separate arguments.
        val (entity, json) = buildEntityWithCreds() ?: run {
            _state.update { it.copy(error = "Fill in all required fields") }; return
        }
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            runCatching { accountRepository.insert(entity, json) }
                .onSuccess { _state.update { it.copy(isSaved = true) } }
                .onFailure { e -> _state.update { it.copy(isSaving = false, error = e.message) } }
        }
    }

    private fun buildEntityWithCreds(): Pair<CloudAccountEntity, String>? {
        val s = _state.value
        val type = s.providerType ?: return null

        val json: String
        val serverUrl: String?
        val port: Int?
        val email: String?

        when {
            // OAuth providers need only a token. Their serverUrl and port stay null, and a blank
            // oauthEmail becomes a null email.
            type.isOAuth() -> {
                if (s.oauthToken.isBlank()) return null
                json = buildJsonObject {
                    put("access_token", s.oauthToken)
                }.toString()
                serverUrl = null
                port      = null
                email     = s.oauthEmail.ifBlank { null }
            }
            type == ProviderType.SFTP -> {
                if (s.serverUrl.isBlank() || s.username.isBlank()) return null
                json = buildJsonObject {
                    put("username", s.username)
                    // A non-blank private key takes precedence, and the password is written only
                    // when no key is given.
                    if (s.privateKey.isNotBlank()) put("private_key", s.privateKey)
                    else                          put("password",    s.password)
                }.toString()
                serverUrl = s.serverUrl
                // A blank or non-numeric port falls back to 22, so "" gives 22 and "2222" gives
                // 2222.
                port      = s.port.toIntOrNull() ?: 22
                email     = s.username
            }
            else -> {
                if (s.serverUrl.isBlank() || s.username.isBlank()) return null
                json = buildJsonObject {
                    put("username", s.username)
                    put("password", s.password)
                }.toString()
                serverUrl = s.serverUrl.trimEnd('/')
                port      = s.port.toIntOrNull()
                email     = s.username
            }
        }

        // credentialJson is left empty and the JSON travels as the pair's second element. A blank
        // display name falls back to the provider's friendly name.
        return CloudAccountEntity(
            displayName  = s.displayName.ifBlank { type.friendlyName() },
            email        = email,
            providerType = type,
            credentialJson = "",
            serverUrl    = serverUrl,
            port         = port,
        ) to json
    }

    /**
     * Used by testConnection, so the provider it builds receives the credentials inside the
     * entity.
     */
    private fun buildEntity(): CloudAccountEntity? =
        buildEntityWithCreds()?.let { (entity, json) -> entity.copy(credentialJson = json) }
}

private val OAUTH_TYPES = setOf(
    ProviderType.GOOGLE_DRIVE, ProviderType.DROPBOX, ProviderType.ONEDRIVE
)
/**
 * Returns true only for GOOGLE_DRIVE, DROPBOX and ONEDRIVE, which take the token-only path in
 * buildEntityWithCreds.
 */
fun ProviderType.isOAuth() = this in OAUTH_TYPES

/**
 * Supplies the default display name both when saving and when an OAuth result arrives without an
 * e-mail.
 */
fun ProviderType.friendlyName(): String = when (this) {
    ProviderType.GOOGLE_DRIVE -> "Google Drive"
    ProviderType.DROPBOX      -> "Dropbox"
    ProviderType.ONEDRIVE     -> "OneDrive"
    ProviderType.WEBDAV       -> "WebDAV"
    ProviderType.SFTP         -> "SFTP"
    ProviderType.NEXTCLOUD    -> "Nextcloud"
    ProviderType.OWNCLOUD     -> "ownCloud"
    ProviderType.SFTPGO       -> "SFTPGo"
}

/**
 * Copies the entity field by field into the domain model that ProviderFactory.create accepts.
 */
private fun CloudAccountEntity.toDomain() = CloudAccount(
    id = id, displayName = displayName, email = email,
    providerType = providerType, credentialJson = credentialJson,
    serverUrl = serverUrl, port = port,
)
