/*
 * Stores account credential JSON, PKCE verifiers and accepted SSH host fingerprints as strings in
 * one encrypted preferences file. Each kind has its own key prefix, built by the private helpers
 * at the bottom. Every public method turns its arguments into a key and then reads, writes or
 * removes that one entry. Writes use apply(), which returns before the data reaches disk.
 */
package com.lordezo.data.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Thin wrapper around EncryptedSharedPreferences for storing account credentials,
 * PKCE verifiers, and SSH host fingerprints.
 *
 * Key namespaces:
 *   cred_<accountId>        — encrypted credential JSON
 *   pkce_<provider>         — PKCE code verifier
 *   sshhost_<host>_<port>   — accepted SSH host fingerprint
 */
@Singleton
class CredentialStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * The file is opened on first use, so key setup and file creation run at the first read or
     * write, not at injection.
     */
    private val prefs: SharedPreferences by lazy {
        // Returns the existing master key or creates one. The same key must come back on each
        // launch, or stored values cannot be decrypted.
        val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        // SIV encrypts keys deterministically, so the same plain key always maps to the same
        // stored entry. Values are encrypted with GCM.
        EncryptedSharedPreferences.create(
            "syncflow_credentials",
            masterKey,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    // ── Credential CRUD ───────────────────────────────────────────────────────

    fun save(accountId: Long, credJson: String) {
        // Replaces any JSON already stored for this account.
        prefs.edit().putString(credKey(accountId), credJson).apply()
    }

    /**
     * Returns null when nothing is stored for the account.
     */
    fun getCredJson(accountId: Long): String? =
        prefs.getString(credKey(accountId), null)

    fun remove(accountId: Long) {
        prefs.edit().remove(credKey(accountId)).apply()
    }

    // ── PKCE ──────────────────────────────────────────────────────────────────

    fun savePkceVerifier(provider: String, verifier: String) {
        prefs.edit().putString(pkceKey(provider), verifier).apply()
    }

    fun getPkceVerifier(provider: String): String? =
        prefs.getString(pkceKey(provider), null)

    fun removePkceVerifier(provider: String) {
        prefs.edit().remove(pkceKey(provider)).apply()
    }

    // ── SSH host key ──────────────────────────────────────────────────────────

    fun saveHostKey(host: String, port: Int, fingerprint: String) {
        prefs.edit().putString(hostKey(host, port), fingerprint).apply()
    }

    fun getHostFingerprint(host: String, port: Int): String? =
        prefs.getString(hostKey(host, port), null)

    // ── Key helpers ───────────────────────────────────────────────────────────

    private fun credKey(accountId: Long) = "cred_$accountId"
    private fun pkceKey(provider: String) = "pkce_$provider"
    /**
     * For host "nas" and port 22 this gives "sshhost_nas_22", so each host and port pair keeps its
     * own fingerprint.
     */
    private fun hostKey(host: String, port: Int) = "sshhost_${host}_$port"
}
