/*
 * Index-to-key adapter that applies key to items[i]; i must be within items.
 */
package com.lordezo.ui.browser

import com.lordezo.domain.model.RemoteFile

internal class ItemKeyAt(
    private val key: (RemoteFile) -> Any,
    private val items: List<RemoteFile>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
