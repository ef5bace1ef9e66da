/*
 * Turns one list index into a SyncPairCard: it looks up the pair, reads that pair's progress from
 * the shared progress state and passes callbacks that forward the pair or its id to the click
 * handler or the view model.
 */
package com.lordezo.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.ui.shared.SyncProgress

// Item content for the pair list: one SyncPairCard per pair, wired to the view model.
class ItemContentLambda(
		private val pairs: List<SyncPairEntity>,
		private val runningProgress: State<Map<Long, SyncProgress>>,
		private val onPairClick: Function1<Long, Unit>,
		private val vm: HomeViewModel,
) {
    @Composable
    public operator fun invoke(
		itemScope: LazyItemScope,
		index: Int,
    ) {
      // The index must be valid for pairs, or this lookup throws.
      val pair: SyncPairEntity = pairs[index]
      SyncPairCard(
          pair,
          runningProgress.value[pair.id],
          { onPairClick(pair.id) },
          { vm.triggerSync(pair) },
          { vm.toggleEnabled(pair) },
          { vm.pauseSync(pair) },
      )
    }
}
