/*
 * Adapts a per-item content-type function to index lookup; out-of-range indexes throw.
 */
package com.lordezo.ui.files

internal class CloudItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
