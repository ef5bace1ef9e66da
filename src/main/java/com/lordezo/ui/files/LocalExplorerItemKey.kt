/*
 * Maps a lazy-list index to the key of that item.
 */
package com.lordezo.ui.files

internal class LocalExplorerItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
