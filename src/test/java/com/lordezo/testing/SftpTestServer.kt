/*
 * Hosts an SFTP server inside the test JVM over a folder, with a password login for one user and a
 * key login for another. The client key pair is made once per instance, so privateKey stays valid
 * across restarts. Each start builds a new server with its own host key. start replaces the held
 * server, so stop only stops the latest one, and stop does nothing when no server is running.
 */
package com.lordezo.testing

import java.io.ByteArrayOutputStream
import java.io.File
import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.sftp.server.SftpSubsystemFactory

/**
 * A real SFTP server in the JVM (Apache MINA SSHD) over a folder on 127.0.0.1: user [USER] logs in
 * with [PASS], user [KEY_USER] with the private key [privateKey] (OpenSSH text). Every [start]
 * makes a new host key, so starting again on the same port shows a changed key.
 */
class SftpTestServer {
    private val clientKeys = KeyUtils.generateKeyPair("ecdsa-sha2-nistp256", 256)
    /**
     * No encryption context is given, so the key text carries no passphrase and can be pasted
     * straight into the app's key field.
     */
    val privateKey: String = ByteArrayOutputStream().also {
        OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(clientKeys, KEY_USER, null as OpenSSHKeyEncryptionContext?, it)
    }.toString(Charsets.UTF_8)
    private var server: SshServer? = null

    /** Serves [rootDir] as "/" on [port] (0: a free one) and returns the port. */
    fun start(rootDir: File, port: Int = 0): Int = SshServer.setUpDefaultServer().run {
        host = "127.0.0.1"
        this.port = port
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        setPasswordAuthenticator { user, pass, _ -> user == USER && pass == PASS }
        // A key login succeeds only for KEY_USER presenting the public half of clientKeys; any
        // other user or key is refused.
        setPublickeyAuthenticator { user, key, _ -> user == KEY_USER && KeyUtils.compareKeys(key, clientKeys.public) }
        subsystemFactories = listOf(SftpSubsystemFactory())
        // absolute: MINA resolves a relative root against the process's folder for each listing
        fileSystemFactory = VirtualFileSystemFactory(rootDir.absoluteFile.toPath())
        start()
        server = this
        // Read after start, so a requested port of 0 comes back as the port actually bound.
        this.port
    }

    fun stop() {
        server?.stop(true)
        server = null
    }

    companion object {
        const val USER = "alice"
        const val PASS = "s3cret"
        const val KEY_USER = "bob"
    }
}
