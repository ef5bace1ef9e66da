/*
 * Navigates the model to the breadcrumb path fixed when this action is created.
 */
package com.lordezo.ui.browser

internal class BreadcrumbNavigateAction(private val model: RemoteBrowserViewModel, private val segPath: String) : () -> Unit { override operator fun invoke() { model.navigateToBreadcrumb(segPath) } }
