/*
 * Turns each emitted FileAction into an Android side effect: opening or sharing local files
 * through content URIs from the app's FileProvider, or showing a message in a snackbar. Every URI
 * uses the authority packageName plus ".fileprovider", and each intent grants read access so the
 * receiving app can read the file. Failures while building URIs or starting activities are caught
 * and reported as snackbar text instead of ending the flow collection.
 */
package com.lordezo.ui.files

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import androidx.core.content.FileProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class FileActionCollector(
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<FileAction> {
    override suspend fun emit(value: FileAction) {
        when (value) {
            is FileAction.Open -> {
                try {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths, which lands in the catch below.
                    val uri = FileProvider.getUriForFile(
                        context, "${context.packageName}.fileprovider", value.file
                    )
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, mimeType(value.file.name))
                        // Attaching the URI as ClipData lets the read-permission grant travel with
                        // it.
                        clipData = ClipData.newRawUri("", uri)
                        // NEW_TASK is required because the context may not be an Activity, and
                        // starting an activity from a non-Activity context without it throws.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // showSnackbar suspends until dismissal, so launching it lets emit return and
                    // the next action be collected right away.
                    scope.launch { snackbarHostState.showSnackbar("Cannot open: ${e.message}") }
                }
            }
            is FileAction.Share -> {
                try {
                    val uri = FileProvider.getUriForFile(
                        context, "${context.packageName}.fileprovider", value.file
                    )
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = mimeType(value.file.name)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        clipData = ClipData.newRawUri("", uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // The chooser is a separate intent, so it needs its own NEW_TASK flag.
                    context.startActivity(Intent.createChooser(shareIntent, "Share").apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                } catch (e: Exception) {
                    scope.launch { snackbarHostState.showSnackbar("Cannot share: ${e.message}") }
                }
            }
            is FileAction.ShareMultiple -> {
                try {
                    // Every URI is built first, so one file that cannot be mapped aborts the whole
                    // share and no chooser opens.
                    val uris = value.files.map { file ->
                        FileProvider.getUriForFile(
                            context, "${context.packageName}.fileprovider", file
                        )
                    }
                    val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                        // A wildcard type covers files of mixed kinds.
                        type = "*/*"
                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(Intent.createChooser(shareIntent, "Share files").apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                } catch (e: Exception) {
                    scope.launch { snackbarHostState.showSnackbar("Cannot share: ${e.message}") }
                }
            }
            is FileAction.Error -> {
                // Error text is shown exactly as sent.
                scope.launch { snackbarHostState.showSnackbar(value.message) }
            }
        }
    }
}
