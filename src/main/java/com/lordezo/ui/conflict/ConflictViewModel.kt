/*
 * Exposes one pair's unresolved sync conflicts as a StateFlow and writes chosen resolutions back
 * through the DAO, each write in its own viewModelScope coroutine.
 */
package com.lordezo.ui.conflict

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordezo.data.db.SyncConflictDao
import com.lordezo.data.db.entities.SyncConflictEntity
import com.lordezo.domain.model.ConflictResolution
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ConflictViewModel @Inject constructor(
    private val conflictDao: SyncConflictDao,
    savedState: SavedStateHandle
) : ViewModel() {

    /**
     * Throws if saved state lacks pairId, so the ViewModel can only be created with that argument.
     */
    private val pairId: Long = savedState["pairId"]!!

    /**
     * Emits an empty list until the DAO delivers and keeps the query alive for five seconds after
     * the last collector leaves.
     */
    val conflicts: StateFlow<List<SyncConflictEntity>> = conflictDao.observeUnresolved(pairId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun resolve(conflict: SyncConflictEntity, resolution: ConflictResolution) {
        viewModelScope.launch { conflictDao.resolve(conflict.id, resolution) }
    }

    fun resolveAll(resolution: ConflictResolution) {
        viewModelScope.launch {
            // Resolves only the conflicts in the current snapshot, with one DAO call per conflict
            // in list order.
            conflicts.value.forEach { conflictDao.resolve(it.id, resolution) }
        }
    }
}
