package com.lordezo.ui.shared

// ── Progress data ──────────────────────────────────────────────────────────────

data class SyncProgress(
    val uploaded: Int,
    val downloaded: Int,
    val deleted: Int,
    val bytesTransferred: Long
)
