/*
 * Turns a per-file content-type function into an index lookup, reading items[i] at each call.
 */
package com.lordezo.ui.browser

import com.lordezo.domain.model.RemoteFile

internal class ItemContentTypeAt(
    private val contentType: (RemoteFile) -> Any?,
    private val items: List<RemoteFile>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
