package com.lordezo.ui.home

// Default content type for list items: always null.
object NullContentTypeLambda : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument; every item gets the same null content type.
     */
    public override fun invoke(it: Any?): Nothing? {
        return null
    }
}
