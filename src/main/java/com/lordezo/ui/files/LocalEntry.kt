/*
 * Describes one local file or directory; childCount and sizeBytes are zero unless given.
 */
package com.lordezo.ui.files

import java.io.File

internal data class LocalEntry(
    val file: File,
    val isDir: Boolean,
    val childCount: Int = 0,
    val sizeBytes: Long = 0L
)
