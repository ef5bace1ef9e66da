/*
 * A stateless singleton function object, so every use shares one instance, and it ignores its
 * argument entirely.
 */
package com.lordezo.ui.auth

/** Default per-item lambda of the grid items: always yields null. */
object ProviderItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Yields null for every item, so all provider tiles share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
