package com.lordezo.ui.browser

import java.io.File

/**
 * Private at top level, so only code in this file can use it.
 */
private data class LocalEntry(val file: File, val childCount: Int)
