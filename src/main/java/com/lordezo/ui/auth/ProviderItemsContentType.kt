/*
 * Adapts an item-based contentType function to the index-based form a lazy grid takes by looking
 * up items[index].
 */
package com.lordezo.ui.auth

import com.lordezo.domain.model.ProviderType

class ProviderItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<ProviderType>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
