package com.lordezo.ui.files

// Default content type for lazy list items: none.
private object NullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
