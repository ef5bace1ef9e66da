package com.lordezo.ui.files

/**
 * Maps a list index to the caller's key for the item there.
 */
private class CloudItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
