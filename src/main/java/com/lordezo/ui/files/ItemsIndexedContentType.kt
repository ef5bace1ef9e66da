/*
 * Gives every lazy list item a null content type after indexing the list.
 */
package com.lordezo.ui.files

internal class ItemsIndexedContentType(private val items: List<String>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
