/*
 * Models file results as a closed set, so a when over FileAction can be exhaustive without an else
 * branch.
 */
package com.lordezo.ui.files

import java.io.File

sealed class FileAction {
    data class Open(val file: File) : FileAction()
    data class Share(val file: File) : FileAction()
    data class ShareMultiple(val files: List<File>) : FileAction()
    data class Error(val message: String) : FileAction()
}
