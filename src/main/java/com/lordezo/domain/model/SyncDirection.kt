/*
 * Defines three sync directions, each carrying a display label and a short description.
 */
package com.lordezo.domain.model

enum class SyncDirection(val label: String, val description: String) {
    UPLOAD_ONLY("Upload only", "Local → Remote"),
    DOWNLOAD_ONLY("Download only", "Remote → Local"),
    TWO_WAY("Two-way sync", "Bidirectional");
}
