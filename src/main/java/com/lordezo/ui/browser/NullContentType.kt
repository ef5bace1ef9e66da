/*
 * Content-type function that returns null for every file, whatever its fields.
 */
package com.lordezo.ui.browser

import com.lordezo.domain.model.RemoteFile

internal object NullContentType : (RemoteFile) -> Any? {
    override fun invoke(file: RemoteFile) = null
}
