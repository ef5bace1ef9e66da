/*
 * Renders one row of a lazy list of local files and wires its tap and share actions. Tapping a
 * directory calls navigateLocal with the shared path, stack, search, loading and entries states.
 * Tapping a file opens it with ACTION_VIEW, and share sends it through an ACTION_SEND chooser.
 * Both file actions expose the file through the app's FileProvider and grant read access. If
 * either action throws, a snackbar message is shown instead.
 */
package com.lordezo.ui.files

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LocalExplorerItemContent(
    private val items: List<Any>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val currentPath: MutableState<File?>,
    private val pathStack: MutableState<List<File>>,
    private val searchQuery: MutableState<String>,
    private val searchActive: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val entries: MutableState<List<LocalEntry>>,
    private val snackbarHostState: SnackbarHostState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast assumes the element at this index is a LocalEntry; any other type throws
        // ClassCastException.
        val entry = items[index] as LocalEntry
        LocalFileItem(
            entry = entry,
            onClick = {
                if (entry.isDir) {
                    // The qualified scope is the class's CoroutineScope, not the LazyItemScope
                    // parameter of invoke, which shadows it.
                    navigateLocal(currentPath, pathStack, searchQuery, searchActive, this@LocalExplorerItemContent.scope, isLoading, entries, entry.file)
                } else {
                    try {
                        // The authority is the package name plus ".fileprovider" and must match
                        // the app's declared provider; a file outside its configured paths makes
                        // getUriForFile throw, which the catch below handles.
                        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", entry.file)
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(uri, mimeType(entry.file.name))
                            // Putting the URI in ClipData lets FLAG_GRANT_READ_URI_PERMISSION
                            // cover it for the receiving app.
                            clipData = ClipData.newRawUri("", uri)
                            // NEW_TASK is required because context may not be an Activity, and
                            // starting an activity from a non-Activity context without it throws.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // If no app handles this MIME type, startActivity throws
                        // ActivityNotFoundException, which the catch below handles.
                        context.startActivity(intent)
                    } catch (_: Exception) {
                        // showSnackbar suspends, so it is launched on the class scope rather than
                        // called from the click handler.
                        this@LocalExplorerItemContent.scope.launch {
                            snackbarHostState.showSnackbar("No app can open this file")
                        }
                    }
                }
            },
            onShare = {
                try {
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", entry.file)
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = mimeType(entry.file.name)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        clipData = ClipData.newRawUri("", uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    val chooser = Intent.createChooser(intent, "Share")
                    // The chooser is a separate Intent, so it needs NEW_TASK itself; the inner
                    // intent's flags do not carry over to it.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(chooser)
                } catch (_: Exception) {
                    this@LocalExplorerItemContent.scope.launch {
                        snackbarHostState.showSnackbar("No app can share this file")
                    }
                }
            }
        )
    }
}
