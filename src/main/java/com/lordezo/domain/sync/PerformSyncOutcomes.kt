package com.lordezo.domain.sync

import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.data.providers.CloudProvider
import com.lordezo.domain.model.RemoteFile
import com.lordezo.domain.model.SyncPair

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/** Runs all file tasks concurrently up to the semaphore limit. */
internal suspend fun CoroutineScope.performSyncOutcomes(
    allPaths: Set<String>,
    semaphore: Semaphore,
    pair: SyncPair,
    engine: SyncEngine,
    localFiles: Map<String, LocalFileInfo>,
    remoteFiles: Map<String, RemoteFile>,
    knownStates: Ref.ObjectRef<Map<String, SyncFileStateEntity>>,
    hasPriorSyncState: Boolean,
    uploadedAtomic: AtomicInteger,
    bytesAtomic: AtomicLong,
    onProgress: suspend (uploaded: Int, downloaded: Int, deleted: Int, bytes: Long) -> Unit,
    downloadedAtomic: AtomicInteger,
    deletedAtomic: AtomicInteger,
    accessor: LocalAccessor,
    provider: CloudProvider,
): List<FileOutcome> = allPaths.map { rel ->
    async {
        // Every path starts its own task at once; any concurrency limit depends on the semaphore
        // passed here. All tasks share the atomic counters and knownStates. Results keep allPaths
        // order, and one failure makes awaitAll throw instead of returning partial outcomes.
        engine.performSyncFile(
            semaphore, pair, rel, localFiles, remoteFiles,
            knownStates, hasPriorSyncState,
            uploadedAtomic, bytesAtomic, onProgress,
            downloadedAtomic, deletedAtomic, accessor, provider
        )
    }
}.awaitAll()
