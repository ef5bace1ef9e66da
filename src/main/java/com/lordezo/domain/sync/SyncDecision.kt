package com.lordezo.domain.sync

/** Decision the sync engine should take for a given file. */
enum class SyncDecision {
    /**
     * Transfer and delete values name the side acted on; CONFLICT and SKIP name none.
     */
    UPLOAD,
    DOWNLOAD,
    DELETE_LOCAL,
    DELETE_REMOTE,
    CONFLICT,
    SKIP,
}
