/*
 * Adds one list item with a StatusBanner for the loaded pair and the current sync progress, which
 * may be null.
 */
package com.lordezo.ui.pairdetail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.ui.shared.SyncProgress

internal fun LazyListScope.itemStatusBanner(
    pair: State<SyncPairEntity?>,
    syncProgress: State<SyncProgress?>
) {
    item {
        pair.value?.let { p ->
            StatusBanner(p, syncProgress.value)
        }
    }
}
