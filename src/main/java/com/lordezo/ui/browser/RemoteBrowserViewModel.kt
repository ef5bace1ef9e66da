/*
 * Drives a remote file browser for one account by publishing a single BrowserState through a
 * StateFlow. Each navigation call cancels the running load and rewrites the state with the new
 * path, a loading flag, and cleared files and error. It then starts loadPath, which fetches the
 * account, builds a provider, and stores either the sorted listing or an error. pathStack records
 * visited paths for up and breadcrumb navigation, and its last entry always equals currentPath.
 */
package com.lordezo.ui.browser

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordezo.data.providers.ProviderFactory
import com.lordezo.data.repository.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class RemoteBrowserViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val providerFactory: ProviderFactory,
) : ViewModel() {

    private val _state = MutableStateFlow(BrowserState())
    val state: StateFlow<BrowserState> = _state.asStateFlow()

    /**
     * Holds the one in-flight listing; every method that starts a listing cancels it first, so at
     * most one listing runs at a time.
     */
    private var loadJob: Job? = null

    fun init(accountId: Long, startPath: String = "/") {
        loadJob?.cancel()
        // Replaces the whole state instead of copying it, so files, error and history from an
        // earlier account are dropped.
        _state.value = BrowserState(
            accountId = accountId,
            currentPath = startPath,
            pathStack = listOf(startPath),
            isLoading = true,
        )
        loadJob = loadPath(accountId, startPath)
    }

    fun navigateTo(path: String) {
        val accountId = _state.value.accountId
        loadJob?.cancel()
        _state.update {
            it.copy(
                currentPath = path,
                pathStack = it.pathStack + path,
                isLoading = true,
                error = null,
                files = emptyList(),
            )
        }
        loadJob = loadPath(accountId, path)
    }

    fun navigateUp(): Boolean {
        val current = _state.value
        // A single entry is the start path with nothing above it; returning false tells the caller
        // that no navigation happened.
        if (current.pathStack.size <= 1) return false

        // Example: the stack ["/", "/a", "/a/b"] becomes ["/", "/a"], and "/a" is loaded.
        val newStack = current.pathStack.dropLast(1)
        val parentPath = newStack.last()
        loadJob?.cancel()
        _state.update {
            it.copy(
                pathStack = newStack,
                currentPath = parentPath,
                isLoading = true,
                error = null,
                files = emptyList(),
            )
        }
        loadJob = loadPath(_state.value.accountId, parentPath)
        return true
    }

    fun navigateToBreadcrumb(path: String) {
        val current = _state.value
        // lastIndexOf picks the latest occurrence of a path visited more than once; with ["/",
        // "/a", "/", "/b"], choosing "/" keeps ["/", "/a", "/"].
        val index = current.pathStack.lastIndexOf(path)
        if (index >= 0) {
            val newStack = current.pathStack.take(index + 1)
            loadJob?.cancel()
            _state.update {
                it.copy(
                    pathStack = newStack,
                    currentPath = path,
                    isLoading = true,
                    error = null,
                    files = emptyList(),
                )
            }
            loadJob = loadPath(_state.value.accountId, path)
        } else {
            // Path not in the navigation history — reset stack to just this path
            loadJob?.cancel()
            _state.update {
                it.copy(
                    pathStack = listOf(path),
                    currentPath = path,
                    isLoading = true,
                    error = null,
                    files = emptyList(),
                )
            }
            loadJob = loadPath(_state.value.accountId, path)
        }
    }

    fun createFolder(name: String) {
        val current = _state.value
        // Trimming avoids a double slash: with the name "docs", "/" gives "/docs" and "/a/" gives
        // "/a/docs".
        val basePath = current.currentPath.trimEnd('/')
        val newPath = if (basePath.isEmpty()) "/$name" else "$basePath/$name"
        // Not stored in loadJob, so navigation does not cancel folder creation; failures here set
        // only the error text and leave isLoading unchanged.
        viewModelScope.launch {
            val account = accountRepository.getAccount(current.accountId)
                ?: return@launch _state.update { it.copy(error = "Could not create folder: Account not found") }
            val provider = runCatching { providerFactory.create(account) }
                .getOrElse { e -> return@launch _state.update { it.copy(error = "Could not create folder: ${e.message}") } }
            provider.createDirectory(newPath)
                .onSuccess { retry() }
                .onFailure { e -> _state.update { it.copy(error = "Could not create folder: ${e.message}") } }
        }
    }

    fun retry() {
        val current = _state.value
        // No reload happens while accountId is -1L.
        if (current.accountId == -1L) return
        loadJob?.cancel()
        // Files are not cleared here, so the previous listing stays in the state while it reloads.
        _state.update { it.copy(isLoading = true, error = null) }
        loadJob = loadPath(current.accountId, current.currentPath)
    }

    private fun loadPath(accountId: Long, path: String) = viewModelScope.launch {
        val account = accountRepository.getAccount(accountId)
        if (account == null) {
            _state.update {
                it.copy(isLoading = false, error = "Account not found")
            }
            return@launch
        }

        val provider = try {
            providerFactory.create(account)
        } catch (e: Throwable) {
            _state.update {
                it.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to create provider",
                )
            }
            return@launch
        }

        // A load replaced by another navigation is cancelled; the provider reports that as a
        // failure, which must not overwrite the newer folder's state.
        provider.listFiles(path).also { ensureActive() }
            .onSuccess { files ->
                _state.update {
                    it.copy(
                        files = files.sortedWith(
                            compareBy({ f -> !f.isDirectory }, { f -> f.name.lowercase() })
                        ),
                        isLoading = false,
                    )
                }
            }
            .onFailure { e ->
                _state.update {
                    // Leaves files untouched; navigation calls have already emptied them, while a
                    // failed retry keeps the old listing.
                    it.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to list files",
                    )
                }
            }
    }
}
