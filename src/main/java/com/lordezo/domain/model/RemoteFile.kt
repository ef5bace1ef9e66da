package com.lordezo.domain.model

import java.time.Instant

/**
 * path and name are separate fields. etag and mimeType may be null.
 */
data class RemoteFile(
    val path: String,
    val name: String,
    val isDirectory: Boolean,
    val sizeBytes: Long,
    val modifiedAt: Instant,
    /** Provider-supplied tag; null if not available. */
    val etag: String?,
    val mimeType: String?,
)
