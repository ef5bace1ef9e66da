/*
 * Renders one lazy-grid cell of the provider picker by looking up the provider at the given index
 * and showing its card wired to the pick callback.
 */
package com.lordezo.ui.auth

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lordezo.domain.model.ProviderType

class ProviderItemContent(
    private val items: List<ProviderType>,
    private val onPick: (ProviderType) -> Unit,
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val type = items[index]
        // Keyed on onPick and type, so the same click object is reused across recompositions.
        val onClick = remember(onPick, type) { ProviderPick(onPick, type) }
        ProviderCard(type, onClick)
    }
}
