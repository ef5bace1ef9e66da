/*
 * Runs one sync decision for one relative path under a shared coroutine semaphore. It turns a
 * snapshot of local files, remote listing and stored file states into an upload, download,
 * deletion, conflict row or skip. One instance holds the inventories and the run-wide atomic
 * counters, and each invoke call handles one path, so concurrent calls share those counters but
 * are bounded by the semaphore's permits. Each branch logs an event through the engine, reports
 * running totals through onProgress and returns a FileOutcome. Upload, download and remote-delete
 * errors are caught with runCatching and turned into outcomes.
 */
package com.lordezo.domain.sync

import com.lordezo.data.db.entities.SyncConflictEntity
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.data.providers.CloudProvider
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.RemoteFile
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncPair
import java.time.Instant
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import timber.log.Timber

/**
 * Per-file sync dispatch for [SyncEngine.performSync].
 *
 * Applies the path-safety guard, consults `syncDecide`, and runs the
 * per-decision branch: [LocalAccessor] writes/deletes, [CloudProvider] I/O,
 * counter bumps and per-file log events.
 */
internal class PerFileSyncStep(
    private val engine: SyncEngine,
    private val pair: SyncPair,
    private val accessor: LocalAccessor,
    private val provider: CloudProvider,
    private val localFiles: Map<String, LocalFileInfo>,
    private val remoteFiles: Map<String, RemoteFile>,
    private val knownStates: Map<String, SyncFileStateEntity>,
    private val hasPriorSyncState: Boolean,
    private val semaphore: Semaphore,
    private val uploadedCount: AtomicInteger,
    private val downloadedCount: AtomicInteger,
    private val deletedCount: AtomicInteger,
    private val bytesCount: AtomicLong,
    private val onProgress: (suspend (uploaded: Int, downloaded: Int, deleted: Int, bytes: Long) -> Unit)?,
) {
    /**
     * Runs one file's sync under the concurrency [semaphore] and returns its
     * bookkeeping: the [SyncEngine.FileOutcome] counter deltas plus a built
     * [SyncFileStateEntity] when the file should be recorded (uploaded /
     * downloaded / safely skipped). A conflict, a tracked-and-in-sync file or a
     * hard failure carries no state — `state` is `null`.
     */
    suspend operator fun invoke(relPath: String): SyncEngine.FileOutcome =
        semaphore.withPermit {
            // Defense in depth: never touch local files or remote uploads for a
            // path that isn't a safe pair-relative child. Remote deletion is
            // also skipped so a bad inventory can't reach a delete decision.
            if (isUnsafeSyncPath(relPath)) {
                Timber.w("SyncEngine: skipping unsafe path for pair ${pair.id}: $relPath")
                engine.logEvent(pair.id, SyncEventType.FILE_SKIPPED, relPath, "unsafe path", 0)
                // This return happens before any lookup or decision, so the path counts as skipped
                // rather than failed and carries no state to record.
                return@withPermit SyncEngine.FileOutcome(skipped = 1)
            }
            // Any of the three may be null: a path missing from a map means the file is absent on
            // that side or has no stored record.
            val local = localFiles[relPath]
            val remote = remoteFiles[relPath]
            val known = knownStates[relPath]
            // The when is used as an expression, so each branch's value is the FileOutcome that
            // withPermit returns and the permit is held until that branch finishes.
            when (
                syncDecide(
                    direction = pair.syncDirection,
                    conflictStrategy = pair.conflictStrategy,
                    deleteBehavior = pair.deleteBehavior,
                    local = local,
                    remote = remote,
                    known = known,
                    hasPriorSyncState = hasPriorSyncState,
                )
            ) {
                SyncDecision.UPLOAD -> {
                    // Directory creation, opening the stream and the upload all sit inside
                    // runCatching. getOrThrow turns a failed provider Result into an exception, so
                    // both kinds of failure end up in onFailure.
                    val uploadResult = runCatching {
                        // Parent folders are created before the upload. Remote paths join with a
                        // slash: remotePath "/Backup" and relPath "docs/a.txt" give
                        // "/Backup/docs/a.txt".
                        engine.ensureRemoteDirs(provider, pair.remotePath, relPath)
                        // Upload streaming from the local accessor — no full
                        // in-memory copy. The uploaded file's metadata is the remote baseline.
                        accessor.openInputStream(relPath).use { stream ->
                            provider.uploadFile(
                                localStream = stream,
                                remotePath = "${pair.remotePath}/$relPath",
                                sizeBytes = local!!.sizeBytes,
                                onProgress = { },
                            ).getOrThrow()
                        }
                    }
                    // On success the byte count is the local listed size, not a figure from
                    // uploadedFile. Only this counter's value comes from incrementAndGet, and the
                    // other totals are read separately, so concurrent files may report interleaved
                    // snapshots.
                    uploadResult.fold(
                        onSuccess = { uploadedFile ->
                            val bytes = local!!.sizeBytes
                            engine.logEvent(pair.id, SyncEventType.FILE_UPLOADED, relPath, null, bytes)
                            val uploaded = uploadedCount.incrementAndGet()
                            bytesCount.addAndGet(bytes)
                            onProgress?.invoke(uploaded, downloadedCount.get(), deletedCount.get(), bytesCount.get())
                            val state = engine.buildState(pair.id, relPath, local, uploadedFile)
                            SyncEngine.FileOutcome(uploaded = 1, bytes = bytes, state = state)
                        },
                        onFailure = { e ->
                            Timber.e(e, "Upload failed: $relPath")
                            engine.logEvent(pair.id, SyncEventType.FILE_SKIPPED, relPath, e.message, 0)
                            SyncEngine.FileOutcome(failed = 1)
                        },
                    )
                }

                SyncDecision.DOWNLOAD -> {
                    // The remote bytes are written through the accessor's
                    // atomic write.
                    val downloadResult = runCatching {
                        // downloadFile's Result is unwrapped inside the write lambda, so a
                        // provider failure throws out of writeAtomically and lands in onFailure.
                        accessor.writeAtomically(relPath) { output ->
                            provider.downloadFile("${pair.remotePath}/$relPath", output).getOrThrow()
                        }
                        // The reported byte count is the size from the remote listing, not a count
                        // of bytes actually written.
                        remote!!.sizeBytes
                    }
                    // The recorded local side is built from the remote size plus the post-write
                    // timestamp. If lastModifiedMs throws or returns 0, the current time is used
                    // instead.
                    downloadResult.fold(
                        onSuccess = { bytes ->
                            // Post-write stat through the accessor so the
                            // state's local baseline matches the on-disk
                            // modification time; falls back to now.
                            val downloadedModifiedMs = runCatching { accessor.lastModifiedMs(relPath) }
                                .getOrNull()
                                ?.takeIf { it > 0L }
                                ?: System.currentTimeMillis()
                            engine.logEvent(pair.id, SyncEventType.FILE_DOWNLOADED, relPath, null, bytes)
                            val downloaded = downloadedCount.incrementAndGet()
                            bytesCount.addAndGet(bytes)
                            onProgress?.invoke(uploadedCount.get(), downloaded, deletedCount.get(), bytesCount.get())
                            val state = engine.buildState(
                                pairId = pair.id,
                                relPath = relPath,
                                local = LocalFileInfo(relPath, remote!!.sizeBytes, downloadedModifiedMs),
                                remote = remote,
                            )
                            SyncEngine.FileOutcome(downloaded = 1, bytes = bytes, state = state)
                        },
                        onFailure = { e ->
                            Timber.e(e, "Download failed: $relPath")
                            engine.logEvent(pair.id, SyncEventType.FILE_SKIPPED, relPath, e.message, 0)
                            SyncEngine.FileOutcome(failed = 1)
                        },
                    )
                }

                // This branch is not wrapped in runCatching. Even when delete returns false, the
                // state row is removed and the file is counted as deleted.
                SyncDecision.DELETE_LOCAL -> {
                    // A failed local delete is only logged.
                    if (!accessor.delete(relPath)) {
                        Timber.w("SyncEngine: DELETE_LOCAL failed (silent) for $relPath")
                    }
                    // Removing the row means a later run sees this path with no known state.
                    engine.fileStateDao.delete(pair.id, relPath)
                    engine.logEvent(pair.id, SyncEventType.FILE_DELETED, relPath, "local", 0)
                    val deleted = deletedCount.incrementAndGet()
                    onProgress?.invoke(uploadedCount.get(), downloadedCount.get(), deleted, bytesCount.get())
                    SyncEngine.FileOutcome(deleted = 1)
                }

                SyncDecision.DELETE_REMOTE -> {
                    // Any delete behavior other than ARCHIVE takes the else branch and deletes the
                    // remote file outright.
                    if (pair.deleteBehavior == DeleteBehavior.ARCHIVE) {
                        // Move the remote file into the archive folder
                        // ("<remotePath>/_Deleted/<rel>") so it stays
                        // recoverable. A failed move is only logged; the
                        // file_state row is removed either way.
                        val archiveRoot = "${pair.remotePath}/_Deleted"
                        // For example, remotePath "/Backup" and relPath "docs/a.txt" give
                        // "/Backup/_Deleted/docs/a.txt".
                        val archivePath = "$archiveRoot/$relPath"
                        val moveResult = runCatching {
                            // The archive root's creation is not unwrapped with getOrThrow, unlike
                            // the move. ensureRemoteDirs then adds any intermediate folders for
                            // relPath beneath that root.
                            provider.createDirectory(archiveRoot)
                            engine.ensureRemoteDirs(provider, archiveRoot, relPath)
                            provider.moveFile("${pair.remotePath}/$relPath", archivePath).getOrThrow()
                        }
                        moveResult.onFailure { e ->
                            Timber.e(e, "SyncEngine: ARCHIVE failed for $relPath")
                        }
                        // The file still counts toward deletedCount below even if the move failed.
                        engine.fileStateDao.delete(pair.id, relPath)
                        engine.logEvent(pair.id, SyncEventType.FILE_DELETED, relPath, "archived", 0)
                    } else {
                        // Deletion uses the same joined path as upload and download.
                        val deleteResult = runCatching {
                            provider.deleteFile("${pair.remotePath}/$relPath").getOrThrow()
                        }
                        deleteResult.onFailure { e ->
                            Timber.e(e, "SyncEngine: DELETE_REMOTE failed for $relPath")
                        }
                        engine.fileStateDao.delete(pair.id, relPath)
                        engine.logEvent(pair.id, SyncEventType.FILE_DELETED, relPath, "remote", 0)
                    }
                    // Both delete modes share this counter bump and outcome, whether or not the
                    // provider call succeeded.
                    val deleted = deletedCount.incrementAndGet()
                    onProgress?.invoke(uploadedCount.get(), downloadedCount.get(), deleted, bytesCount.get())
                    SyncEngine.FileOutcome(deleted = 1)
                }

                // The unresolved-conflict flow is read once through first(), giving a snapshot of
                // rows pending at this moment.
                SyncDecision.CONFLICT -> {
                    // One pending row per file: a file still waiting for a choice isn't added again
                    val pending = engine.conflictDao.observeUnresolved(pair.id).first().any { it.relativePath == relPath }
                    // When a pending row already exists, nothing is inserted, but the event is
                    // still logged and the conflict is still counted.
                    if (!pending) engine.conflictDao.insert(
                        SyncConflictEntity(
                            syncPairId = pair.id,
                            relativePath = relPath,
                            localModifiedAt = local?.let {
                                // A missing side is stored as EPOCH with size 0. For example, a
                                // remote-only conflict records localModifiedAt EPOCH and
                                // localSizeBytes 0.
                                Instant.ofEpochMilli(it.lastModifiedMs)
                            } ?: Instant.EPOCH,
                            localSizeBytes = local?.sizeBytes ?: 0L,
                            remoteModifiedAt = remote?.modifiedAt ?: Instant.EPOCH,
                            remoteSizeBytes = remote?.sizeBytes ?: 0L,
                            resolution = null,
                            detectedAt = Instant.now(),
                        ),
                    )
                    // Conflicts return no state, so the stored baseline for this path stays as it
                    // was until the conflict is resolved.
                    engine.logEvent(pair.id, SyncEventType.CONFLICT_DETECTED, relPath, null, 0)
                    SyncEngine.FileOutcome(conflicts = 1)
                }

                SyncDecision.SKIP -> {
                    // A record needs filling in when there is no stored row, or when the row lacks
                    // either timestamp.
                    val needsStateUpdate = remote != null &&
                        (known == null || known.remoteModifiedAt == null || known.localModifiedAt == null)
                    // State is built only when both sides exist. For example, identical files on a
                    // first run with known null get a baseline seeded here, so later runs can
                    // compare against it.
                    if (local != null && remote != null && needsStateUpdate) {
                        val state = engine.buildState(pair.id, relPath, local, remote)
                        SyncEngine.FileOutcome(skipped = 1, state = state)
                    } else {
                        // This covers one-sided skips and tracked files whose record already holds
                        // both timestamps; no state is returned for them.
                        SyncEngine.FileOutcome(skipped = 1)
                    }
                }
            }
        }
}
