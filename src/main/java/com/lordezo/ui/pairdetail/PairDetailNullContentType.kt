package com.lordezo.ui.pairdetail

/**
 * Returns `null`, meaning no content type.
 */
public object PairDetailNullContentType : Function1<kotlin.Any?, kotlin.Nothing?> {
    /**
     * Every item gets the same content type, null.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
