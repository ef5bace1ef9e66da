package com.lordezo.ui.pairdetail

/**
 * Maps from a list index to element keys.
 * This is used to provide keys for items in LazyColumn.
 */
public class PairDetailItemKey(
  private val key: Function1<kotlin.Any?, kotlin.Any>,
  private val items: List<kotlin.Any?>,
) : Function1<kotlin.Int, kotlin.Any> {
  /**
   * The index must be within items. Keys must be unique, as LazyColumn requires.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
