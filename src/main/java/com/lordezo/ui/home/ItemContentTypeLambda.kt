package com.lordezo.ui.home

import com.lordezo.data.db.entities.SyncPairEntity

// Maps a list index to the content type of the pair at that index.
class ItemContentTypeLambda(
		private val contentType: Function1<SyncPairEntity, Any?>,
		private val pairs: List<SyncPairEntity>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within pairs; the function may return null for any pair.
     */
    public override fun invoke(index: Int): Any? = contentType(pairs[index])
}
