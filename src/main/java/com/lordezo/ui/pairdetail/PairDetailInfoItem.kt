/*
 * Adds one list item with an InfoCard that shows the pair's local path, remote path, sync
 * direction name and schedule type name.
 */
package com.lordezo.ui.pairdetail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.lordezo.data.db.entities.SyncPairEntity

internal fun LazyListScope.itemInfo(pair: State<SyncPairEntity?>) {
    item {
        // The item stays empty until the pair has loaded.
        pair.value?.let { p ->
            InfoCard(
                p.localPath,
                p.remotePath,
                p.syncDirection.name,
                p.scheduleType.name
            )
        }
    }
}
