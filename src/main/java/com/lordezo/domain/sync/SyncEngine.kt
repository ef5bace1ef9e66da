package com.lordezo.domain.sync

import android.content.Context
import android.net.Uri
import com.lordezo.data.db.SyncConflictDao
import com.lordezo.data.db.SyncEventDao
import com.lordezo.data.db.SyncFileStateDao
import com.lordezo.data.db.SyncPairDao
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.data.providers.CloudProvider
import com.lordezo.domain.model.RemoteFile
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncPair
import com.lordezo.domain.model.SyncStatus
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.Instant
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import timber.log.Timber

data class SyncResult(
    val uploaded: Int = 0,
    val downloaded: Int = 0,
    val deleted: Int = 0,
    val skipped: Int = 0,
    val failedFiles: Int = 0,
    val conflicts: Int = 0,
    val bytesTransferred: Long = 0,
    val error: Throwable? = null
) {
    val isSuccess get() = error == null
}

/**
 * Core bidirectional sync engine.
 *
 * Algorithm:
 * 1. Retrieve last-known state from Room DB
 * 2. Scan local filesystem + remote provider
 * 3. Execute uploads/downloads with parallelism controlled by semaphore
 * 4. Update state DB and emit progress
 */
class SyncEngine @Inject constructor(
    private val syncPairDao: SyncPairDao,
    private val fileStateDao: SyncFileStateDao,
    private val conflictDao: SyncConflictDao,
    private val eventDao: SyncEventDao,
    @ApplicationContext private val context: Context
) {
    suspend fun sync(
        pair: SyncPair,
        provider: CloudProvider,
        onProgress: (suspend (filesProcessed: Int, total: Int, failed: Int, bytes: Long) -> Unit)? = null
    ): SyncResult {
        syncPairDao.updateStatus(pair.id, SyncStatus.SYNCING)
        logEvent(pair.id, SyncEventType.SYNC_STARTED, null, null, 0L)

        return try {
            val result = performSync(pair, provider, onProgress = onProgress)
            val finalStatus = when {
                result.failedFiles > 0 -> if (result.conflicts > 0) SyncStatus.CONFLICT else SyncStatus.PARTIAL
                result.conflicts > 0 -> SyncStatus.CONFLICT
                else -> SyncStatus.SUCCESS
            }
            syncPairDao.updateSyncResult(
                pair.id, Instant.now(), finalStatus,
                result.conflicts, result.uploaded, result.downloaded,
                result.deleted, result.bytesTransferred
            )
            logEvent(pair.id, SyncEventType.SYNC_COMPLETED, null,
                "${result.uploaded}${result.downloaded}${result.deleted}${result.failedFiles}",
                result.bytesTransferred)
            result
        } catch (e: Exception) {
            Timber.e(e, "Sync failed for pair ${pair.id}")
            syncPairDao.updateSyncResult(pair.id, Instant.now(), SyncStatus.FAILED, 0, 0, 0, 0, 0)
            logEvent(pair.id, SyncEventType.SYNC_FAILED, null, e.message, 0L)
            SyncResult(failedFiles = 1, error = e)
        }
    }

    // content:// paths are SAF trees, everything else is a plain file path
    private fun makeAccessor(localPath: String): LocalAccessor =
        if (localPath.startsWith("content://")) {
            LocalAccessor.Saf(Uri.parse(localPath), context.contentResolver)
        } else {
            LocalAccessor.JavaFile(File(localPath))
        }

    private suspend fun listRemoteFilesRecursive(
        provider: CloudProvider,
        basePath: String,
        depth: Int = 0
    ): List<RemoteFile> {
        // Stop descending past 64 levels
        if (depth > 64) {
            Timber.w("SyncEngine: remote recursion depth limit hit at $basePath")
            return emptyList()
        }
        val files = ArrayList<RemoteFile>()
        for (file in provider.listFiles(basePath).getOrThrow()) {
            if (file.isDirectory) {
                // Skip the listed folder itself if the provider returns it as a child
                if (file.path.trimEnd('/') != basePath.trimEnd('/')) {
                    files.addAll(listRemoteFilesRecursive(provider, file.path, depth + 1))
                }
                continue
            }
            files.add(file)
        }
        return files
    }

    private suspend fun performSync(
        pair: SyncPair,
        provider: CloudProvider,
        isRetry: Boolean = false,
        onProgress: (suspend (Int, Int, Int, Long) -> Unit)? = null
    ): SyncResult {
        val accessor = makeAccessor(pair.localPath)

        // Load persisted state
        val persistedStates = fileStateDao.getForPair(pair.id)
            .associateBy { it.relativePath }

        // List remote files
        val remoteFiles = try {
            listRemoteFilesRecursive(provider, pair.remotePath)
                .associateBy { it.path.removePrefix(pair.remotePath).trimStart('/') }
                .filterKeys { !isExcludedPath(it, pair) && !leavesSyncRoot(it) }
        } catch (e: Exception) {
            if (persistedStates.isEmpty() && isRemoteNotFound(e)) {
                // First sync and the remote folder doesn't exist yet: create it and continue with no remote files
                runCatching { ensureRemoteBaseDir(provider, pair.remotePath) }
                emptyMap()
            } else throw e
        }
        // List local files (using accessor — Java File or SAF tree)
        val localFiles = accessor.walkFiles(pair)

        // Detect stale state: if none of the persisted paths exists locally, the stored state
        // doesn't match the folder. Reset state and rebuild from scratch in one retry.
        if (!isRetry && persistedStates.isNotEmpty() && localFiles.isNotEmpty()) {
            val hasAnyOverlap = persistedStates.keys.any { it in localFiles }
            if (!hasAnyOverlap) {
                Timber.w("SyncEngine: stale folder states detected for pair ${pair.id} — resetting")
                fileStateDao.deleteForPair(pair.id)
                return performSync(pair, provider, isRetry = true, onProgress)
            }
        }

        val allPaths = (localFiles.keys + remoteFiles.keys + persistedStates.keys)
            .filterNot { isExcludedPath(it, pair) || leavesSyncRoot(it) }
            .toSet()

        // What happened to one path during this run
        data class FileOutcome(
            val newState: SyncFileStateEntity? = null,
            val uploaded: Int = 0,
            val downloaded: Int = 0,
            val deleted: Int = 0,
            val skipped: Int = 0,
            val failed: Int = 0,
            val conflicts: Int = 0,
            val bytesTransferred: Long = 0L
        )

        val hasHistory = persistedStates.isNotEmpty()
        val semaphore = Semaphore(2)
        val processed     = AtomicInteger(0)
        val failedCount   = AtomicInteger(0)
        val conflictCount = AtomicInteger(0)
        val bytesTotal    = AtomicLong(0)

        val outcomes = coroutineScope {
            allPaths.map { relPath ->
                async {
                    semaphore.withPermit {
                        val local   = localFiles[relPath]
                        val remote  = remoteFiles[relPath]
                        val persisted = persistedStates[relPath]

                        val outcome = try {
                            // Without a stored local mtime (after a download) the local copy is
                            // compared with the size that was downloaded
                            val localChanged = local != null && (persisted == null ||
                                persisted.localModifiedAt?.let {
                                    it.toEpochMilli() != local.lastModifiedMs ||
                                        persisted.localSizeBytes != local.sizeBytes
                                } ?: (persisted.remoteSizeBytes != local.sizeBytes))
                            val remoteChanged = remote != null && (persisted == null ||
                                persisted.remoteChecksum != remote.etag ||
                                persisted.remoteSizeBytes != remote.sizeBytes)

                            when {
                                local != null && remote != null && localChanged && remoteChanged && hasHistory -> {
                                    Timber.w("Conflict #${conflictCount.incrementAndGet()} at $relPath")
                                    FileOutcome(conflicts = 1)
                                }
                                local == null && remote != null && persisted != null && !remoteChanged -> {
                                    provider.deleteFile(remote.path).getOrThrow()
                                    FileOutcome(deleted = 1)
                                }
                                remote == null && local != null && persisted != null && !localChanged -> {
                                    accessor.delete(relPath)
                                    FileOutcome(deleted = 1)
                                }
                                local != null && (remote == null || localChanged && !remoteChanged) -> {
                                    ensureRemoteDirs(provider, pair.remotePath, relPath)
                                    val uploadedFile = accessor.openInputStream(relPath).use {
                                        provider.uploadFile(it, "${pair.remotePath}/$relPath", local.sizeBytes)
                                    }.getOrThrow()
                                    bytesTotal.addAndGet(local.sizeBytes)
                                    FileOutcome(
                                        newState = buildState(pair.id, relPath, local, uploadedFile),
                                        uploaded = 1,
                                        bytesTransferred = local.sizeBytes
                                    )
                                }
                                remote != null && (local == null || remoteChanged) -> {
                                    accessor.openOutputStream(relPath).use {
                                        provider.downloadFile(remote.path, it)
                                    }.getOrThrow()
                                    bytesTotal.addAndGet(remote.sizeBytes)
                                    FileOutcome(
                                        newState = buildState(pair.id, relPath, local, remote, storeLocalMtime = false),
                                        downloaded = 1,
                                        bytesTransferred = remote.sizeBytes
                                    )
                                }
                                else -> FileOutcome(newState = persisted, skipped = 1)
                            }
                        } catch (e: Exception) {
                            Timber.e(e, "Error processing $relPath")
                            failedCount.incrementAndGet()
                            FileOutcome(failed = 1)
                        }
                        onProgress?.invoke(
                            processed.incrementAndGet(), allPaths.size,
                            failedCount.get(), bytesTotal.get()
                        )
                        outcome
                    }
                }
            }.awaitAll()
        }

        // Persist updated state in bulk
        fileStateDao.upsertAll(outcomes.mapNotNull { it.newState })

        return SyncResult(
            uploaded      = outcomes.sumOf { it.uploaded },
            downloaded    = outcomes.sumOf { it.downloaded },
            deleted       = outcomes.sumOf { it.deleted },
            skipped       = outcomes.sumOf { it.skipped },
            failedFiles   = outcomes.sumOf { it.failed },
            conflicts     = outcomes.sumOf { it.conflicts },
            bytesTransferred = outcomes.sumOf { it.bytesTransferred }
        )
    }

    // A relative path with a ".." segment would resolve outside the sync folder
    private fun leavesSyncRoot(rel: String): Boolean {
        val leaves = rel.replace('\\', '/').split('/').any { it == ".." }
        if (leaves) Timber.w("SyncEngine: ignoring path outside sync folder: $rel")
        return leaves
    }

    private suspend fun ensureRemoteBaseDir(provider: CloudProvider, remotePath: String) {
        val parts = remotePath.replace('\\', '/').split('/').filter { it.isNotEmpty() }
        var current = ""
        for (part in parts) {
            current = "$current/$part"
            provider.createDirectory(current).onFailure {
                Timber.w("$current: ${it.message}")
            }
        }
    }

    private suspend fun ensureRemoteDirs(provider: CloudProvider, remotePairPath: String, rel: String) {
        val pathParts = rel.replace('\\', '/').split('/').dropLast(1)
        var current = remotePairPath
        for (dir in pathParts) {
            current = "$current/$dir"
            provider.createDirectory(current).onFailure {
                Timber.w("$current: ${it.message}")
            }
        }
    }

    private fun buildState(
        pairId: Long,
        rel: String,
        local: LocalFileInfo?,
        remoteAfterTransfer: RemoteFile?,
        storeLocalMtime: Boolean = true
    ) = SyncFileStateEntity(
        syncPairId              = pairId,
        relativePath            = rel,
        localModifiedAt         = if (storeLocalMtime) local?.let { Instant.ofEpochMilli(it.lastModifiedMs) } else null,
        localSizeBytes          = local?.sizeBytes ?: 0,
        localChecksum           = null,
        remoteModifiedAt        = remoteAfterTransfer?.modifiedAt,
        remoteSizeBytes         = remoteAfterTransfer?.sizeBytes ?: 0,
        remoteChecksum          = remoteAfterTransfer?.etag,
        lastSyncedAt            = Instant.now(),
        null
    )

    private suspend fun logEvent(
        pairId: Long,
        type: SyncEventType,
        file: String?,
        msg: String?,
        bytes: Long
    ) {
        eventDao.insert(
            SyncEventEntity(
                syncPairId       = pairId,
                occurredAt       = Instant.now(),
                eventType        = type,
                filePath         = file,
                message          = msg,
                bytesTransferred = bytes
            )
        )
    }

}
