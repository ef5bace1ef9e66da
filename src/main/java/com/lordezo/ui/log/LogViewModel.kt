package com.lordezo.ui.log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordezo.data.db.SyncEventDao
import com.lordezo.data.db.SyncPairDao
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class LogViewModel @Inject constructor(
    syncEventDao: SyncEventDao,
    syncPairDao: SyncPairDao,
) : ViewModel() {

    /**
     * Latest sync events across all pairs, capped at 500 rows.
     * Each event is enriched with the sync pair's display name by
     * joining against the full pair list; events whose pair is not
     * found get "Unknown".
     */
    val entries: StateFlow<List<LogEntry>> = combine(
        syncEventDao.observeAll(500),
        syncPairDao.observeAll(),
    ) { events, pairs ->
        val namesById = pairs.associate { pair -> pair.id to pair.name }
        // Names are rebuilt whenever either flow emits, so renaming a pair relabels rows already
        // shown. If two pairs share an id, associate keeps the last one's name, and lookups stay
        // constant-time across the 500 events.
        events.map { event ->
            LogEntry(event = event, pairName = namesById[event.syncPairId] ?: "Unknown")
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList(),
    )
}
