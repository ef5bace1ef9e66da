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
import com.lordezo.domain.model.ConflictResolution
import com.lordezo.domain.model.ConflictStrategy
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.RemoteFile
import com.lordezo.domain.model.SyncDirection
import com.lordezo.domain.model.SyncEventType
import com.lordezo.domain.model.SyncPair
import com.lordezo.domain.model.SyncStatus
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileNotFoundException
import java.time.Instant
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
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
    internal val fileStateDao: SyncFileStateDao,
    internal val conflictDao: SyncConflictDao,
    private val eventDao: SyncEventDao,
    @ApplicationContext private val context: Context
) {
    suspend fun sync(
        pair: SyncPair,
        provider: CloudProvider,
        onProgress: (suspend (uploaded: Int, downloaded: Int, deleted: Int, bytes: Long) -> Unit)? = null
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
                "Uploaded ${result.uploaded}, downloaded ${result.downloaded}, " +
                    "deleted ${result.deleted}, failed ${result.failedFiles}",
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
        if (!isRetry) applyResolvedConflicts(pair, provider, accessor)

        // Load persisted state
        val persistedStates = fileStateDao.getForPair(pair.id)
            .associateBy { it.relativePath }

        // List remote files
        val remoteFiles = try {
            listRemoteFilesRecursive(provider, pair.remotePath)
                .associateBy { it.path.removePrefix(pair.remotePath).trimStart('/') }
                .filter { (rel, file) -> pair.keeps(rel, file.sizeBytes) && !leavesSyncRoot(rel) }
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

        val step = PerFileSyncStep(
            this, pair, accessor, provider, localFiles, remoteFiles, persistedStates,
            hasPriorSyncState = persistedStates.isNotEmpty(),
            semaphore = Semaphore(2),
            uploadedCount = AtomicInteger(0),
            downloadedCount = AtomicInteger(0),
            deletedCount = AtomicInteger(0),
            bytesCount = AtomicLong(0),
            onProgress = onProgress,
        )
        val outcomes = coroutineScope {
            allPaths.map { relPath -> async { step(relPath) } }.awaitAll()
        }

        // Persist updated state in bulk
        fileStateDao.upsertAll(outcomes.mapNotNull { it.state })

        return SyncResult(
            uploaded      = outcomes.sumOf { it.uploaded },
            downloaded    = outcomes.sumOf { it.downloaded },
            deleted       = outcomes.sumOf { it.deleted },
            skipped       = outcomes.sumOf { it.skipped },
            failedFiles   = outcomes.sumOf { it.failed },
            conflicts     = outcomes.sumOf { it.conflicts },
            bytesTransferred = outcomes.sumOf { it.bytes }
        )
    }

    /**
     * Carries out the choices made on the conflicts screen before the folders are listed: each file
     * ends the same on both sides (KEEP_BOTH moves the remote copy to a new name that this run then
     * downloads), its state is recorded as in sync, and the resolved rows are dropped.
     */
    private suspend fun applyResolvedConflicts(pair: SyncPair, provider: CloudProvider, accessor: LocalAccessor) {
        val resolved = conflictDao.observeAll(pair.id).first().filter { it.resolution != null }
        if (resolved.isEmpty()) return
        val localFiles = accessor.walkFiles(pair)
        for (conflict in resolved) {
            val rel = conflict.relativePath
            val remotePath = "${pair.remotePath}/$rel"
            runCatching {
                val local = localFiles.getValue(rel)
                when (conflict.resolution) {
                    ConflictResolution.KEEP_REMOTE ->
                        accessor.writeAtomically(rel) { provider.downloadFile(remotePath, it).getOrThrow() }
                    ConflictResolution.KEEP_LOCAL, ConflictResolution.KEEP_BOTH -> {
                        if (conflict.resolution == ConflictResolution.KEEP_BOTH) provider.moveFile(remotePath,
                            "${remotePath.substringBeforeLast('/')}/remote-${remotePath.substringAfterLast('/')}").getOrThrow()
                        accessor.openInputStream(rel).use { provider.uploadFile(it, remotePath, local.sizeBytes).getOrThrow() }
                    }
                    else -> Unit
                }
                val remote = provider.getFileMetadata(remotePath).getOrThrow()
                val size = if (conflict.resolution == ConflictResolution.KEEP_REMOTE) remote.sizeBytes else local.sizeBytes
                fileStateDao.upsert(buildState(pair.id, rel, LocalFileInfo(rel, size, accessor.lastModifiedMs(rel)), remote))
                logEvent(pair.id, SyncEventType.CONFLICT_RESOLVED, rel, conflict.resolution?.name, 0)
            }.onFailure { Timber.e(it, "SyncEngine: resolving the conflict on $rel failed") }
        }
        conflictDao.deleteResolved(pair.id)
    }

    // What happened to one path during this run
    internal data class FileOutcome(
        val uploaded: Int = 0,
        val downloaded: Int = 0,
        val deleted: Int = 0,
        val skipped: Int = 0,
        val failed: Int = 0,
        val conflicts: Int = 0,
        val bytes: Long = 0L,
        val state: SyncFileStateEntity? = null,
    )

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

    internal suspend fun ensureRemoteDirs(provider: CloudProvider, remotePairPath: String, rel: String) {
        val pathParts = rel.replace('\\', '/').split('/').dropLast(1)
        var current = remotePairPath
        for (dir in pathParts) {
            current = "$current/$dir"
            provider.createDirectory(current).onFailure {
                Timber.w("$current: ${it.message}")
            }
        }
    }

    internal fun buildState(
        pairId: Long,
        relPath: String,
        local: LocalFileInfo?,
        remote: RemoteFile?,
        storeLocalMtime: Boolean = true
    ) = SyncFileStateEntity(
        syncPairId              = pairId,
        relativePath            = relPath,
        localModifiedAt         = if (storeLocalMtime) local?.let { Instant.ofEpochMilli(it.lastModifiedMs) } else null,
        localSizeBytes          = local?.sizeBytes ?: 0,
        localHash               = null,
        remoteModifiedAt        = remote?.modifiedAt,
        remoteSizeBytes         = remote?.sizeBytes ?: 0,
        remoteEtag              = remote?.etag,
        lastSyncedAt            = Instant.now(),
        null
    )

    internal suspend fun logEvent(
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

/**
 * Pure, side-effect-free decision function.
 * Inputs: direction, strategy, whether info exists on each side, and last known state.
 */
fun syncDecide(
    direction: SyncDirection,
    conflictStrategy: ConflictStrategy,
    deleteBehavior: DeleteBehavior,
    local: LocalFileInfo?,
    remote: RemoteFile?,
    known: SyncFileStateEntity?,
    hasPriorSyncState: Boolean = false
): SyncDecision {
    val localChanged = known == null || (local?.lastModifiedMs?.div(1000) != known.localModifiedAt?.epochSecond && local != null && known.localModifiedAt != null)

    val remoteChanged = known == null || (remote != null && known.remoteModifiedAt != null &&
        (remote.etag != known.remoteEtag || remote.modifiedAt.epochSecond != known.remoteModifiedAt.epochSecond))

    return when {
        // Nothing on either side.
        local == null && remote == null -> SyncDecision.SKIP
        // First-ever sync for this path: just copy whats missing on either side,
        // even in TWO_WAY mode -- there is no baseline to conflict against yet.
        local != null && remote == null && known == null -> when (direction) {
            SyncDirection.UPLOAD_ONLY, SyncDirection.TWO_WAY -> SyncDecision.UPLOAD
            else -> SyncDecision.SKIP
        }
        local == null && remote != null && known == null -> when (direction) {
            SyncDirection.TWO_WAY, SyncDirection.DOWNLOAD_ONLY -> SyncDecision.DOWNLOAD
            else -> SyncDecision.SKIP
        }
        // Missing remotely after having been synced before: apply deletion preference.
        local != null && remote == null -> when {
            deleteBehavior == DeleteBehavior.KEEP -> SyncDecision.SKIP
            direction == SyncDirection.DOWNLOAD_ONLY || direction == SyncDirection.TWO_WAY -> SyncDecision.DELETE_LOCAL
            else -> SyncDecision.SKIP
        }
        // Missing locally after having been synced before: apply deletion preference.
        local == null && remote != null -> when {
            deleteBehavior == DeleteBehavior.KEEP -> SyncDecision.SKIP
            direction == SyncDirection.UPLOAD_ONLY || direction == SyncDirection.TWO_WAY -> SyncDecision.DELETE_REMOTE
            else -> SyncDecision.SKIP
        }
        // First sync of the pair: a file already on both sides is taken as the baseline
        known == null && !hasPriorSyncState -> SyncDecision.SKIP
        localChanged && remoteChanged -> when (direction) {
            SyncDirection.UPLOAD_ONLY -> SyncDecision.UPLOAD
            SyncDirection.DOWNLOAD_ONLY -> SyncDecision.DOWNLOAD
            SyncDirection.TWO_WAY -> when (conflictStrategy) {
                ConflictStrategy.KEEP_LOCAL -> SyncDecision.UPLOAD
                ConflictStrategy.KEEP_REMOTE -> SyncDecision.DOWNLOAD
                ConflictStrategy.KEEP_NEWEST -> {
                    val localMs = local?.lastModifiedMs ?: 0L
                    val remoteMs = remote?.modifiedAt?.toEpochMilli() ?: 0L
                    if (localMs >= remoteMs) SyncDecision.UPLOAD else SyncDecision.DOWNLOAD
                }
                ConflictStrategy.KEEP_LARGEST -> {
                    val localSize = local?.sizeBytes ?: 0L
                    val remoteSize = remote?.sizeBytes ?: 0L
                    if (localSize >= remoteSize) SyncDecision.UPLOAD else SyncDecision.DOWNLOAD
                }
                ConflictStrategy.KEEP_BOTH -> SyncDecision.CONFLICT
                ConflictStrategy.ASK -> SyncDecision.CONFLICT
            }
        }
        localChanged -> when (direction) {
            SyncDirection.TWO_WAY, SyncDirection.UPLOAD_ONLY -> SyncDecision.UPLOAD
            else -> SyncDecision.SKIP
        }
        remoteChanged -> when (direction) {
            SyncDirection.TWO_WAY, SyncDirection.DOWNLOAD_ONLY -> SyncDecision.DOWNLOAD
            else -> SyncDecision.SKIP
        }
        else -> SyncDecision.SKIP
    }
}

/**
 * Heuristic for detecting "file not found" from provider-specific exceptions without
 * leaking a backend-specific exception class into core sync logic.
 */
internal fun isRemoteNotFound(e: Throwable): Boolean {
    val msg = (e.message ?: "").lowercase()
    // SFTP says "No such file", Dropbox "path/not_found", Google Drive throws FileNotFoundException
    return e is FileNotFoundException || "404" in msg || "not found" in msg || "notfound" in msg ||
        "not_found" in msg || "no such file" in msg
}

/** Directory names that should never be recursed into or synced. */
private val ALWAYS_IGNORED_SEGMENTS = setOf(".thumbnails")

/** Temporary/helper file patterns that should never be uploaded. */
private val ALWAYS_IGNORED_PREFIXES = listOf(
    ".trashed-",
    ".pending-",
)

/** File suffixes for incomplete transfers. */
private val ALWAYS_IGNORED_SUFFIXES = listOf(
    ".sfpart",
)

/** Paths starting with one of these (case-insensitive) are always blocked. */
private val ALWAYS_IGNORED_PATH_PREFIXES = listOf(
    "android/data/",
    "android/media/",
    "android/obb/",
    "_deleted/", // the ARCHIVE folder on the remote
)

/**
 * Returns true if [rel] (a forward-slash relative path from the sync-tree root) should be
 * ignored during local scanning.
 *
 * Checks against:
 *  - Hard-coded system-managed locations that are never meant to leave the device.
 *  - Hard-coded temporary/trash helper filename patterns that are just OS noise.
 *  - User-configurable skipHiddenFiles setting.
 *  - User-configurable exclude patterns (glob-style).
 *  - User-configurable exclude extensions.
 */
internal fun isExcludedPath(rel: String, pair: SyncPair): Boolean {
    val normalized = rel.replace('\\', '/')
    val lowerNormalized = normalized.lowercase()

    // Block system-managed top-level directories regardless of sync-tree scope.
    if (ALWAYS_IGNORED_PATH_PREFIXES.any { lowerNormalized.startsWith(it) }) return true

    val segments = normalized.split('/').filter { it.isNotEmpty() }
    if (segments.isEmpty()) return false

    for (seg in segments) {
        if (seg in ALWAYS_IGNORED_SEGMENTS) return true
        for (prefix in ALWAYS_IGNORED_PREFIXES) {
            if (seg.startsWith(prefix)) return true
        }
        for (suffix in ALWAYS_IGNORED_SUFFIXES) {
            if (seg.endsWith(suffix)) return true
        }
    }

    val filename = segments.last()

    // skipHiddenFiles: block anything starting with '.'
    if (pair.skipHiddenFiles && filename.startsWith('.')) return true

    // excludePatterns: glob patterns matched against the file name
    for (pattern in pair.excludePatterns) {
        if (globToRegex(pattern).matches(filename)) return true
    }

    // excludeExtensions: blocklist of extensions (case-insensitive, dot-stripped comparison)
    val ext = filename.substringAfterLast('.', "").lowercase()
    for (excluded in pair.excludeExtensions) {
        if (ext == excluded.lowercase().trimStart('.')) return true
    }

    return false
}

internal fun isUnsafeSyncPath(rel: String): Boolean {
    if (rel.isBlank()) return true
    val normalized = rel.replace('\\', '/')
    if (normalized.startsWith("/")) return true
    return normalized.split('/').any { part -> part == ".." }
}
