/*
 * Zero-argument click handler that reports its fixed provider to onPick.
 */
package com.lordezo.ui.auth

import com.lordezo.domain.model.ProviderType

class ProviderPick(
    private val onPick: (ProviderType) -> Unit,
    private val provider: ProviderType,
) : () -> Unit {
    override fun invoke() {
        onPick(provider)
    }
}
