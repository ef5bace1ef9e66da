package com.lordezo.ui.files

internal class IndexedSegmentNullKey(
    private val items: List<Any?>
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? {
        // This read still throws for an out-of-range index. The key is always null.
        items[index]
        return null
    }
}
