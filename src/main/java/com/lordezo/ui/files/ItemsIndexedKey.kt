/*
 * Turns an (index, item) key function into a key lookup that takes only an index into the list.
 */
package com.lordezo.ui.files

internal class ItemsIndexedKey(private val key: Function2<Int, String, Any>, private val items: List<String>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any { return key.invoke(index, items[index]) }
}
