/*
 * Adapts an item-based span function to the grid's index-based span callback, forwarding the span
 * scope unchanged and passing items[index]; an index outside items throws.
 */
package com.lordezo.ui.auth

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.lordezo.domain.model.ProviderType

class ProviderItemsSpan(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<ProviderType>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
