package com.lordezo.domain.sync

import com.lordezo.data.providers.CloudProvider
import com.lordezo.domain.model.SyncPair

import java.io.OutputStream

/**
 * Downloads a remote file into an OutputStream.
 * Wraps CloudProvider's downloadFile(remotePath, OutputStream, onProgress)
 * and rethrows its failure.
 */
internal suspend fun downloadBytes(
    provider: CloudProvider,
    pair: SyncPair,
    rel: String,
    stream: OutputStream,
) {
    // CloudProvider.downloadFile takes remotePath (full) and writes to OutputStream
    val remotePath = "${pair.remotePath}/$rel"
    // Progress updates are dropped; getOrThrow turns a failed result into a thrown exception, so
    // callers see download failures directly.
    provider.downloadFile(remotePath, stream, onProgress = { _: Long -> }).getOrThrow()
}
