/*
 * Shows one sync event row in a lazy list, with a divider under every row except one equal to the
 * last event of the latest observed list.
 */
package com.lordezo.ui.pairdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lordezo.data.db.entities.SyncEventEntity
import com.lordezo.ui.shared.SyncEventRow

@Composable
internal fun LazyItemScope.PairDetailEventItem(
    index: Int,
    items: List<SyncEventEntity>,
    eventsState: State<List<SyncEventEntity>>,
) {
    val event = items[index]
    SyncEventRow(
        event = event,
        showDivider = event != eventsState.value.last(),
    )
}
