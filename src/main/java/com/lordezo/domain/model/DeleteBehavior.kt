/*
 * How deletions propagate. Each entry has a label and description for display, and ARCHIVE names a
 * _Deleted/ remote folder.
 */
package com.lordezo.domain.model

enum class DeleteBehavior(val label: String, val description: String) {
    MIRROR("Mirror deletions", "Delete on target when deleted on source"),
    KEEP("Keep deleted files", "Never delete — only add/update"),
    ARCHIVE("Archive deleted", "Move files deleted from phone to _Deleted/ folder on remote"),
}
