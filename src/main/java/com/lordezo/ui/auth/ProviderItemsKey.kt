/*
 * Turns an item-based key function into an index-based one by applying it to items[index].
 */
package com.lordezo.ui.auth

import com.lordezo.domain.model.ProviderType

class ProviderItemsKey(
    private val key: (Any) -> Any,
    private val items: List<ProviderType>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
