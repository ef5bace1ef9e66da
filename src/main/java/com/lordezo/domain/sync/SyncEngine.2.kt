package com.lordezo.domain.sync

import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.domain.model.ConflictStrategy
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.RemoteFile
import com.lordezo.domain.model.SyncDirection
import com.lordezo.domain.model.SyncPair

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
    return "404" in msg || "not found" in msg || "notfound" in msg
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
