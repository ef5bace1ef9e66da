package com.lordezo.ui.auth

/** Default per-item lambda of the grid items: always yields null. */
object ProviderItemsDefaultKey : (Any?) -> Any? {
    /**
     * Yields null for every item, so the grid keys these items by position.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
