package com.lordezo.data.providers.sftp

import com.lordezo.data.security.CredentialStore
import java.security.PublicKey
import net.schmizz.sshj.common.SecurityUtils
import net.schmizz.sshj.transport.verification.HostKeyVerifier
import timber.log.Timber

/**
 * Trust on first use: the first key seen for host:port is stored in [CredentialStore];
 * later connections accept only a key with that same fingerprint.
 */
class TofuHostKeyVerifier(
    private val credentialStore: CredentialStore,
) : HostKeyVerifier {

    override fun verify(hostname: String, port: Int, key: PublicKey): Boolean {
        val fingerprint = SecurityUtils.getFingerprint(key)
        val known = credentialStore.getHostFingerprint(hostname, port)
        if (known == null) {
            credentialStore.saveHostKey(hostname, port, fingerprint)
            return true
        }
        if (known != fingerprint) Timber.w("Host key of $hostname:$port changed: $fingerprint, expected $known")
        return known == fingerprint
    }

    override fun findExistingAlgorithms(hostname: String, port: Int): List<String> = emptyList()
}
