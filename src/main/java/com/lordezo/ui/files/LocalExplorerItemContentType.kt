/*
 * Maps a lazy-list index to the content type of that item.
 */
package com.lordezo.ui.files

internal class LocalExplorerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
