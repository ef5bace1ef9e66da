package com.lordezo.ui.browser

internal class IndexedItemType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    // Every item shares the same (null) content type
    override fun invoke(index: Int): Any? {
        // Result is unused, but the lookup still throws for an out-of-range index.
        items[index]
        return null
    }
}
