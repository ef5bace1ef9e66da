package com.lordezo.ui.pairdetail

/**
 * Maps from a list index to element content types.
 * This is used to provide content types for items in LazyColumn.
 */
public class PairDetailItemContentType(
  private val contentType: Function1<kotlin.Any?, kotlin.Any?>,
  private val items: List<kotlin.Any?>,
) : Function1<kotlin.Int, kotlin.Any?> {
  /**
   * The index must be within items, or the list lookup throws. A null type is allowed.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
