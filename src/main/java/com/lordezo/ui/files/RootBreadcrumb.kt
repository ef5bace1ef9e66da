package com.lordezo.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lordezo.ui.browser.RemoteBrowserViewModel

@Composable
internal fun LazyItemScope.RootBreadcrumb(segments: List<String>, cloudVm: RemoteBrowserViewModel) {
    val empty = segments.isEmpty()
    // The Root chip is active only when there are no segments. Tapping it always navigates to
    // "/".
    BreadcrumbChip(label = "\u2601 Root", active = empty) {
        cloudVm.navigateToBreadcrumb("/")
    }
}
