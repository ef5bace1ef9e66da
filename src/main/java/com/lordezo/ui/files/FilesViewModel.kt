/*
 * Backs a file-browsing screen for sync pairs. It exposes the stored pairs, accounts and per-pair
 * file states as StateFlows, tracks which pair and which files are picked, and turns user actions
 * into one-shot FileAction events. Files are looked up on the device through the selected pair's
 * local path, which may be a storage tree content URI mapped to a real path. When no local copy
 * exists, the file is first fetched from the pair's cloud account into a cache folder. A counter
 * of running downloads drives the busy indicator, selection is a set of string keys, and errors
 * are logged and sent as Error events rather than thrown.
 */
package com.lordezo.ui.files

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.DocumentsContract
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordezo.data.db.SyncFileStateDao
import com.lordezo.data.db.SyncPairDao
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.db.entities.SyncFileStateEntity
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.data.providers.ProviderFactory
import com.lordezo.data.repository.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class FilesViewModel @Inject constructor(
    private val syncPairDao: SyncPairDao,
    private val fileStateDao: SyncFileStateDao,
    private val accountRepository: AccountRepository,
    private val providerFactory: ProviderFactory,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the DAO observation alive for five seconds after the last
     * collector leaves, so a brief gap such as a screen rotation does not restart it.
     */
    val pairs: StateFlow<List<SyncPairEntity>> = syncPairDao.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val accounts: StateFlow<List<CloudAccountEntity>> = accountRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _selectedPairId = MutableStateFlow<Long?>(null)
    /**
     * Picks the pair whose id was last passed to selectPair. With no id yet, or an id no longer in
     * the list, the first pair is used, and an empty list gives null.
     */
    val selectedPair: StateFlow<SyncPairEntity?> = combine(_selectedPairId, pairs) { id, pairList ->
        pairList.find { it.id == id } ?: pairList.firstOrNull()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Follows selectedPair's id, so a picked pair that is gone falls back to the first pair as
     * there; while that is null, the first pair's id once there is one. flatMapLatest drops the
     * previous DAO observation whenever the id changes.
     */
    val files: StateFlow<List<SyncFileStateEntity>> = selectedPair.map { it?.id }.distinctUntilChanged()
        .flatMapLatest { id ->
            if (id == null) pairs.map { it.firstOrNull()?.id }.filterNotNull()
                .flatMapLatest { fileStateDao.observeForPair(it) }
            else fileStateDao.observeForPair(id)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * No replay or buffer is configured, so emit waits for the current collectors, and an event
     * emitted while nothing collects is dropped.
     */
    private val _fileAction = MutableSharedFlow<FileAction>()
    val fileAction = _fileAction.asSharedFlow()

    // Counts the running downloads, so the indicator stays on until the last one ends.
    private val _downloads = MutableStateFlow(0)
    val isDownloading = _downloads.map { it > 0 }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // ── Selection ──────────────────────────────────────────────────────────
    private val _selectedKeys = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Keys have the form built by fileKey, so the same relative path in two pairs stays distinct.
     */
    val selectedKeys = _selectedKeys.asStateFlow()

    val isSelectionMode = _selectedKeys
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val selectedCount = _selectedKeys
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // ── Public ─────────────────────────────────────────────────────────────

    fun selectPair(id: Long) { _selectedPairId.value = id }

    /** Open the local copy if present, otherwise download to cache first. */
    fun openFile(file: SyncFileStateEntity) {
        val localFile = resolveFile(file, emitErrorIfMissing = false)
        if (localFile != null) {
            // The local copy is passed to the media scanner before the Open event is sent.
            MediaScannerConnection.scanFile(context, arrayOf(localFile.absolutePath), null, null)
            viewModelScope.launch { _fileAction.emit(FileAction.Open(localFile)) }
        } else {
            downloadAndOpen(file)
        }
    }

    /** Share the local copy if present, otherwise download to cache first. */
    fun shareFile(file: SyncFileStateEntity) {
        val localFile = resolveFile(file, emitErrorIfMissing = false)
        if (localFile != null) {
            viewModelScope.launch { _fileAction.emit(FileAction.Share(localFile)) }
        } else {
            downloadAndShare(file)
        }
    }

    fun deleteFile(file: SyncFileStateEntity) {
        viewModelScope.launch {
            try {
                // The local file goes first. If it cannot be deleted, the row is kept.
                resolveFile(file, emitErrorIfMissing = false)?.let { check(it.delete()) { "cannot delete ${it.name}" } }
                fileStateDao.delete(file.syncPairId, file.relativePath)
            } catch (e: Exception) {
                // A failed check lands here too, so a local file that cannot be deleted shows up
                // as a "Delete failed" error and its row stays.
                Timber.e(e, "Delete failed: ${file.relativePath}")
                _fileAction.emit(FileAction.Error("Delete failed: ${e.message}"))
            }
        }
    }

    fun renameFile(file: SyncFileStateEntity, newName: String) {
        viewModelScope.launch {
            try {
                // The default emitErrorIfMissing makes a missing local file report "File not found
                // on device" before the coroutine stops.
                val source = resolveFile(file) ?: return@launch
                val parent = source.parentFile ?: return@launch
                // newName is placed in the source's own folder, e.g. renaming "docs/a.txt" to
                // "b.txt" targets "docs/b.txt" under the local root.
                val target = File(parent, newName)
                // A name a sibling already uses is refused, so renameTo does not replace that file.
                if (!target.exists() && source.renameTo(target)) {
                    // Only the old row is removed; this method writes no row for the new name.
                    fileStateDao.delete(file.syncPairId, file.relativePath)
                } else {
                    _fileAction.emit(FileAction.Error("Rename failed"))
                }
            } catch (e: Exception) {
                Timber.e(e, "Rename failed: ${file.relativePath}")
                _fileAction.emit(FileAction.Error("Rename failed: ${e.message}"))
            }
        }
    }

    // ── Selection operations ───────────────────────────────────────────────

    fun fileKey(file: SyncFileStateEntity) = "${file.syncPairId}:${file.relativePath}"

    /**
     * Reads the current set once, so UI that must react to changes should observe selectedKeys
     * instead.
     */
    fun isSelected(file: SyncFileStateEntity) = _selectedKeys.value.contains(fileKey(file))

    fun toggleSelection(file: SyncFileStateEntity) {
        val key = fileKey(file)
        // update retries its lambda on contention, so two quick toggles cannot overwrite each
        // other; toggling the same file twice removes the key again.
        _selectedKeys.update { if (key in it) it - key else it + key }
    }

    fun clearSelection() { _selectedKeys.value = emptySet() }

    fun deleteSelected() {
        viewModelScope.launch {
            // Only rows of the currently shown pair are checked against the selection. Each file
            // is handled on its own, so one failure, which is only logged, does not stop the rest.
            files.value.filter { isSelected(it) }.forEach { file ->
                try {
                    resolveFile(file, emitErrorIfMissing = false)?.let { check(it.delete()) { "cannot delete ${it.name}" } }
                    fileStateDao.delete(file.syncPairId, file.relativePath)
                } catch (e: Exception) {
                    Timber.e(e, "Bulk delete failed: ${file.relativePath}")
                }
            }
            // The selection is cleared after the loop whether or not every delete succeeded,
            // including keys from other pairs.
            clearSelection()
        }
    }

    fun shareSelected() {
        viewModelScope.launch {
            // Selected files without a local copy are skipped silently; the error is sent only
            // when none of them is present.
            val localFiles = files.value
                .filter { isSelected(it) }
                .mapNotNull { resolveFile(it, emitErrorIfMissing = false) }
            if (localFiles.isEmpty()) {
                _fileAction.emit(FileAction.Error("No local files available to share"))
                return@launch
            }
            _fileAction.emit(FileAction.ShareMultiple(localFiles))
        }
    }

    // ── Direct cloud access ────────────────────────────────────────────────

    fun openCloudFile(accountId: Long, remotePath: String) {
        viewModelScope.launch {
            val account = accountRepository.getAccount(accountId) ?: run {
                _fileAction.emit(FileAction.Error("Account not found"))
                return@launch
            }
            val provider = providerFactory.create(account)
            // Only the last path segment names the cache file, e.g. "/Photos/2020/img.jpg" becomes
            // cacheDir/syncflow_open/img.jpg, so files with the same name overwrite one another
            // there.
            val fileName = remotePath.substringAfterLast('/')
            val cacheFile = File(context.cacheDir, "syncflow_open/$fileName")
            cacheFile.parentFile?.mkdirs()
            // Raised only after the account and cache file are set up and lowered in finally, so
            // the indicator is on just for the download itself.
            _downloads.update { it + 1 }
            try {
                cacheFile.outputStream().use { out ->
                    provider.downloadFile(remotePath, out) { /* progress ignored */ }.getOrThrow()
                }
                _fileAction.emit(FileAction.Open(cacheFile))
            } catch (e: Exception) {
                Timber.e(e, "Cloud open failed: $remotePath")
                _fileAction.emit(FileAction.Error("Cannot open: ${e.message}"))
            } finally {
                _downloads.update { it - 1 }
            }
        }
    }

    private fun downloadAndOpen(file: SyncFileStateEntity) {
        viewModelScope.launch {
            val cacheFile = downloadToCache(file) ?: return@launch
            _fileAction.emit(FileAction.Open(cacheFile))
        }
    }

    private fun downloadAndShare(file: SyncFileStateEntity) {
        viewModelScope.launch {
            val cacheFile = downloadToCache(file) ?: return@launch
            _fileAction.emit(FileAction.Share(cacheFile))
        }
    }

    /**
     * Fetches through the selected pair's account, not through the pair in the file's syncPairId.
     * Returns the cached file on success and null after any reported failure.
     */
    private suspend fun downloadToCache(file: SyncFileStateEntity): File? {
        // A path resolveFile refused as invalid (and said so) is not fetched either.
        if (file.relativePath.contains("..")) return null
        val pair = selectedPair.value
        if (pair == null) {
            _fileAction.emit(FileAction.Error("No sync pair selected"))
            return null
        }
        val account = accountRepository.getAccount(pair.accountId)
        if (account == null) {
            _fileAction.emit(FileAction.Error("Cloud account not found"))
            return null
        }
        val provider = providerFactory.create(account)
        // For remotePath "/Backup" and relativePath "docs/a.txt", this builds "/Backup/docs/a.txt"
        // and the cache file syncflow_open/a.txt.
        val remotePath = "${pair.remotePath}/${file.relativePath}"
        val fileName = file.relativePath.substringAfterLast('/')
        val cacheFile = File(context.cacheDir, "syncflow_open/$fileName")
        cacheFile.parentFile?.mkdirs()

        _downloads.update { it + 1 }
        return try {
            cacheFile.outputStream().use { out ->
                provider.downloadFile(remotePath, out) { /* progress ignored */ }.getOrThrow()
            }
            MediaScannerConnection.scanFile(context, arrayOf(cacheFile.absolutePath), null, null)
            cacheFile
        } catch (e: Exception) {
            Timber.e(e, "Download for preview failed: ${file.relativePath}")
            // The partly written cache file is removed so no broken download is left in the cache.
            cacheFile.delete()
            _fileAction.emit(FileAction.Error("Download failed: ${e.message}"))
            null
        } finally {
            // Counted down in finally so the indicator clears on success, failure and cancellation.
            _downloads.update { it - 1 }
        }
    }

    /**
     * Returns the existing local file for a row, or null when the path contains "..", no pair is
     * selected, the local path stays a content URI, or the file is absent. Only the ".." and
     * missing cases emit errors.
     */
    private fun resolveFile(
        file: SyncFileStateEntity,
        emitErrorIfMissing: Boolean = true
    ): File? {
        if (file.relativePath.contains("..")) {
            // This error is sent even when emitErrorIfMissing is false.
            viewModelScope.launch { _fileAction.emit(FileAction.Error("Invalid file path")) }
            return null
        }
        val pair = selectedPair.value ?: return null
        // A path that is not a content URI passes through unchanged. A URI that cannot be mapped
        // falls back to itself and is then refused by the next check.
        val resolvedPath = safTreeUriToRealPath(pair.localPath) ?: pair.localPath
        if (resolvedPath.startsWith("content://")) return null // SAF tree URI without a real path
        val target = File(resolvedPath, file.relativePath)
        if (!target.exists()) {
            if (emitErrorIfMissing) viewModelScope.launch { _fileAction.emit(FileAction.Error("File not found on device")) }
            return null
        }
        return target
    }

    /**
     * Maps a tree URI to a path from its document id alone, without asking the provider whether
     * that path exists or can be read; a parse failure gives null.
     */
    private fun safTreeUriToRealPath(uriString: String): String? {
        if (!uriString.startsWith("content://")) return uriString
        return try {
            val docId = DocumentsContract.getTreeDocumentId(Uri.parse(uriString))
            // A tree maps to its volume's path, e.g. "primary:Docs/Work" becomes
            // "/storage/emulated/0/Docs/Work" and "1A2B-3C4D:Music" "/storage/1A2B-3C4D/Music".
            if (docId.startsWith("primary:"))
                "/storage/emulated/0/" + docId.removePrefix("primary:")
            else "/storage/" + docId.replaceFirst(':', '/')
        } catch (_: Exception) { null }
    }
}
