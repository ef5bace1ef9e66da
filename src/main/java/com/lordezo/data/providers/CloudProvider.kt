package com.lordezo.data.providers

import com.lordezo.domain.model.RemoteFile
import java.io.InputStream
import java.io.OutputStream

/**
 * Common interface every remote provider must implement.
 * Transfers report progress via [onProgress].
 * Each method returns a [Result].
 */
interface CloudProvider {

    /** Upload a local stream to [remotePath]. */
    suspend fun uploadFile(
        localStream: InputStream,
        remotePath: String,
        sizeBytes: Long,
        onProgress: (transferredBytes: Long) -> Unit = {}
    ): Result<RemoteFile>

    /** Download [remotePath] into [destination] output stream. */
    suspend fun downloadFile(
        remotePath: String,
        destination: OutputStream,
        onProgress: (transferredBytes: Long) -> Unit = {}
    ): Result<Unit>

    /** List entries at [remotePath]. */
    suspend fun listFiles(remotePath: String): Result<List<RemoteFile>>

    /** Fetch metadata for a single path. */
    suspend fun getFileMetadata(remotePath: String): Result<RemoteFile>

    /** Delete the entry at [remotePath]. */
    suspend fun deleteFile(remotePath: String): Result<Unit>

    /** Create a directory. */
    suspend fun createDirectory(remotePath: String): Result<Unit>

    /** Move / rename. */
    suspend fun moveFile(fromPath: String, toPath: String): Result<Unit>

    /** Verify credentials/connection work. */
    suspend fun testConnection(): Result<Unit>

    companion object {
        // 8 * 1024 * 1024L is 8,388,608 bytes. The L suffix makes the constant a Long, so
        // arithmetic against byte counts such as sizeBytes stays in Long and cannot overflow Int.
        const val CHUNK_SIZE = 8 * 1024 * 1024L // 8 MB

        /**
         * Base URL of the outside service [host]: "https://<host>", or "<apiBase>/<host>" when the
         * system property `syncflow.apiBase` is set (stand-ins on this machine, e.g. in tests).
         */
        fun serviceUrl(host: String): String =
            System.getProperty("syncflow.apiBase")?.let { "${it.trimEnd('/')}/$host" } ?: "https://$host"
    }
}
