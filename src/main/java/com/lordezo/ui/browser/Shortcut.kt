/*
 * Pairs a label and icon with a path, private to this file.
 */
package com.lordezo.ui.browser

import androidx.compose.ui.graphics.vector.ImageVector

private data class Shortcut(val label: String, val icon: ImageVector, val path: String)
