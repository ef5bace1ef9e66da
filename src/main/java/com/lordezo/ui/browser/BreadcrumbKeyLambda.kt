/*
 * Builds a lazy-list item key from the index and the breadcrumb segment at it.
 */
package com.lordezo.ui.browser

internal class BreadcrumbKeyLambda(private val key: (Int, String) -> Any, private val items: List<String>) : (Int) -> Any { override operator fun invoke(it: Int): Any = key(it, items[it]) }
