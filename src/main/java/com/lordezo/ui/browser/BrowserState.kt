/*
 * Immutable snapshot of a remote file browser screen: the account, the current path with its
 * navigation stack, the listed files, and the loading and error status.
 */
package com.lordezo.ui.browser

import com.lordezo.domain.model.RemoteFile

/**
 * Defaults open at the root "/", with the stack holding only "/", no files, no loading and no
 * error.
 */
data class BrowserState(
    val accountId: Long = -1L,
    val currentPath: String = "/",
    val pathStack: List<String> = listOf("/"),
    val files: List<RemoteFile> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
