/*
 * Content-type function that ignores its item and always returns null.
 */
package com.lordezo.ui.files

internal object NullContentType : (Any?) -> Nothing? {
    public override fun invoke(it: Any?): Nothing? {
        return null
    }
}
