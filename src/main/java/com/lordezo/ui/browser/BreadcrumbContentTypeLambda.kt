package com.lordezo.ui.browser

// Breadcrumb items share no content type; the lookup only checks the index.
internal class BreadcrumbContentTypeLambda(private val items: List<String>) : (Int) -> Any? { override operator fun invoke(it: Int): Any? { items.get(it); return null } }
