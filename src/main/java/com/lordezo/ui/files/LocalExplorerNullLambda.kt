package com.lordezo.ui.files

// Default key/content type for lazy items: always null.
internal object LocalExplorerNullLambda : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every item maps to null.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") ignored: Any?): Nothing? = null
}
