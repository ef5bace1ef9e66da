package com.lordezo.ui.files

internal class IndexedSegmentContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? {
        // This read still throws for an out-of-range index. The content type is always null.
        items[index]
        return null
    }
}
