/*
 * Runs rclone as a child process that serves a folder over WebDAV on loopback. The constructor
 * blocks until the port accepts connections, so a test can use url at once; close stops the
 * process and waits for it to exit.
 */
package com.lordezo.testing

import java.io.File
import java.net.ServerSocket
import java.net.Socket

/**
 * A real WebDAV server: Debian's `rclone serve webdav` over [root] on a free loopback port, with
 * Basic auth [USER]/[PASS]. [baseUrl] serves another layout, e.g. ownCloud's /remote.php/webdav.
 */
class RcloneServer(root: File, baseUrl: String = "") : AutoCloseable {
    /**
     * Binds a socket to get a free port, releases it at once, then hands that number to rclone.
     */
    val port: Int = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port$baseUrl"
    private val process: Process = ProcessBuilder(
        // no directory cache: a file another program puts in [root] is served at once, as on a real server
        listOf("rclone", "serve", "webdav", root.path, "--addr", "127.0.0.1:$port", "--user", USER, "--pass", PASS,
            "--dir-cache-time", "0s", "--poll-interval", "0") +
            (if (baseUrl.isEmpty()) emptyList() else listOf("--baseurl", baseUrl)),
    ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()

    init {
        val deadline = System.currentTimeMillis() + 15_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            // Fails as soon as rclone has exited or 15 seconds have passed; otherwise it retries
            // the connection every 50 ms.
            check(process.isAlive && System.currentTimeMillis() < deadline) { "rclone did not start" }
            Thread.sleep(50)
        }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        const val USER = "alice"
        const val PASS = "s3cret"
    }
}
