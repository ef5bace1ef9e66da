/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package com.lordezo.ui.files

internal class CloudItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    public override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
