package com.lordezo.ui.browser

/** Retry callback bound to [vm]. */
internal class RemoteBrowserRetry(private val vm: RemoteBrowserViewModel) : () -> Unit {
    /**
     * Each call forwards to vm.retry(); nothing is stored here.
     */
    override fun invoke() = vm.retry()
}
