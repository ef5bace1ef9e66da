package com.lordezo.domain.sync

/** Snapshot of a local file's metadata captured at scan time. */
data class LocalFileInfo(
    val relativePath: String,
    val sizeBytes: Long,
    val lastModifiedMs: Long,
)
