/*
 * Conflict policies with display labels. Unlike ConflictResolution, this adds newest, largest and
 * ask options.
 */
package com.lordezo.domain.model

enum class ConflictStrategy(val label: String) {
    KEEP_LOCAL("Keep local file"),
    KEEP_REMOTE("Keep remote file"),
    KEEP_NEWEST("Keep most recently modified"),
    KEEP_LARGEST("Keep largest file"),
    KEEP_BOTH("Keep both (rename copy)"),
    ASK("Ask me each time"),
}
