/*
 * Outcome picked for one file conflict, ending at skip.
 */
package com.lordezo.domain.model

enum class ConflictResolution {
    KEEP_LOCAL,
    KEEP_REMOTE,
    KEEP_BOTH,
    SKIP,
}
