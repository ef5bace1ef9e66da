package com.lordezo.ui.home

import com.lordezo.data.db.entities.SyncPairEntity

// Maps a list index to the key of the pair at that index.
class ItemKeyLambda(private val key: Function1<SyncPairEntity, Any>, private val
        pairs: List<SyncPairEntity>) : Function1<Int, Any> {
    /**
     * Keys must be unique across pairs; index must lie within pairs.
     */
    public override fun invoke(index: Int): Any = key(pairs[index])
}
