/*
 * Adapts a key function of index and item into an index-only lookup.
 */
package com.lordezo.ui.browser

internal class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
