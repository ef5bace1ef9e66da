package com.lordezo.ui.browser

import java.io.File

/** A folder row of the local folder picker: the folder and how many entries it holds. */
internal data class LocalEntry(val file: File, val childCount: Int)
