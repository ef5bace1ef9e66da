/*
 * Index-based key lookup whose key function receives both the index and its item.
 */
package com.lordezo.ui.files

internal class IndexedSegmentKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    public override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
