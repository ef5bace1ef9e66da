/*
 * Backs the add/edit sync-pair screen: it holds the form in one StateFlow of AddPairUiState,
 * validates it, writes one or more SyncPairEntity rows through the DAOs, then schedules
 * WorkManager jobs for them. On creation it streams cloud accounts into the state and, when a pair
 * id other than -1 is passed in the saved state, loads that pair to pre-fill the form. The screen
 * edits the form through update and the setters, then calls save, which sets done on success or
 * error on failure. Multi-folder mode turns each chosen local folder into its own new pair under a
 * shared remote base, using folderLeafName and uniqueSubName to derive distinct names.
 */
package com.lordezo.ui.addpair

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import com.lordezo.data.db.CloudAccountDao
import com.lordezo.data.db.SyncFileStateDao
import com.lordezo.data.db.SyncPairDao
import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.model.SyncDirection
import com.lordezo.domain.model.SyncStatus
import com.lordezo.worker.FileWatchService
import com.lordezo.worker.SyncWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.net.URLDecoder

@HiltViewModel
class AddPairViewModel @Inject constructor(
    private val syncPairDao: SyncPairDao,
    private val fileStateDao: SyncFileStateDao,
    private val accountDao: CloudAccountDao,
    @ApplicationContext private val context: Context,
    savedState: SavedStateHandle,
) : ViewModel() {

    // Non-null and != -1 when editing an existing pair
    private val editPairId: Long? = savedState.get<Long>("pairId").takeIf { it != -1L }

    /**
     * isEditing is known from the saved state at construction, so the screen can show edit mode
     * before the stored pair has loaded.
     */
    private val _state = MutableStateFlow(
        AddPairUiState(isEditing = editPairId != null),
    )
    val state: StateFlow<AddPairUiState> = _state.asStateFlow()

    init {
        // Load available cloud accounts
        viewModelScope.launch {
            // This collection runs for the whole life of viewModelScope. A selection is filled in
            // only while it is -1: it becomes the first account's id, or stays -1 when the list is
            // empty, so a user's choice or a loaded pair's account is never overwritten by later
            // emissions.
            accountDao.observeAll().collect { accounts ->
                _state.update { it.copy(
                    accounts = accounts,
                    selectedAccountId = if (it.selectedAccountId == -1L) accounts.firstOrNull()?.id ?: -1L
                                        else it.selectedAccountId,
                ) }
            }
        }

        // Pre-fill form when editing an existing pair
        if (editPairId != null) {
            viewModelScope.launch {
                syncPairDao.getById(editPairId)?.let { p ->
                    _state.update {
                        // The whole state is rebuilt from the stored row rather than copied,
                        // keeping only the accounts already collected. deleteBehaviorTouched is
                        // set so that a later setDirection keeps the saved delete behavior. When
                        // the row is missing, the form stays as it was.
                        AddPairUiState(
                            name = p.name,
                            localPath = p.localPath,
                            remotePath = p.remotePath,
                            selectedAccountId = p.accountId,
                            accounts = it.accounts,
                            syncDirection = p.syncDirection,
                            conflictStrategy = p.conflictStrategy,
                            deleteBehavior = p.deleteBehavior,
                            deleteBehaviorTouched = true,
                            recursive = p.recursive,
                            scheduleType = p.scheduleType,
                            intervalMinutes = p.scheduleIntervalMinutes,
                            dailyTime = p.scheduleDailyTime ?: "02:00",
                            weekdays = p.scheduleWeekdays,
                            wifiOnly = p.wifiOnly,
                            wifiSsid = p.wifiSsid,
                            chargingOnly = p.chargingOnly,
                            minBatteryPct = p.minBatteryPct,
                            excludePatterns = p.excludePatterns,
                            includeExtensions = p.includeExtensions,
                            excludeExtensions = p.excludeExtensions,
                            skipHiddenFiles = p.skipHiddenFiles,
                            minFileSizeKb = p.minFileSizeKb,
                            maxFileSizeKb = p.maxFileSizeKb,
                            notifyOnComplete = p.notifyOnComplete,
                            notifyOnError = p.notifyOnError,
                            isEditing = true,
                        )
                    }
                }
            }
        }
    }

    /**
     * A generic escape hatch for plain field edits; changing syncDirection through it skips the
     * delete-behavior recommendation that setDirection applies.
     */
    fun update(transform: (AddPairUiState) -> AddPairUiState) = _state.update(transform)

    /**
     * Until the user picks a delete behavior, it follows the direction: switching to TWO_WAY sets
     * MIRROR, and switching to UPLOAD_ONLY sets KEEP.
     */
    fun setDirection(direction: SyncDirection) {
        _state.update { s ->
            s.copy(
                syncDirection = direction,
                deleteBehavior = if (s.deleteBehaviorTouched) s.deleteBehavior
                                 else recommendedDeleteBehavior(direction),
            )
        }
    }

    /**
     * Marks the choice as the user's own, so setDirection leaves it alone from now on.
     */
    fun setDeleteBehavior(behavior: DeleteBehavior) {
        _state.update { it.copy(deleteBehavior = behavior, deleteBehaviorTouched = true) }
    }

    // ── Multi-folder mode ────────────────────────────────────────────────────

    fun setMultiFolder(enabled: Boolean) = _state.update { it.copy(multiFolder = enabled) }

    /**
     * Blank and already-listed paths are ignored, so each folder is added at most once.
     */
    fun addLocalFolder(path: String) = _state.update { s ->
        if (path.isBlank() || path in s.localPaths) s else s.copy(localPaths = s.localPaths + path)
    }

    /**
     * A path that isn't listed leaves the state unchanged.
     */
    fun removeLocalFolder(path: String) = _state.update { s ->
        s.copy(localPaths = s.localPaths - path)
    }

    // ── Save ─────────────────────────────────────────────────────────────────

    fun save() {
        // Validation and the save both use this snapshot, so edits made after save is called are
        // not written.
        val s = _state.value

        // Validate
        val errors = buildList {
            // Multi-folder mode does not require a name, because each pair's name falls back to
            // its folder leaf.
            if (s.multiFolder) {
                if (s.localPaths.isEmpty()) add("Add at least one folder")
                if (s.remotePath.isBlank()) add("Remote base folder is required")
            } else {
                if (s.name.isBlank()) add("Name is required")
                if (s.localPath.isBlank()) add("Local folder is required")
                if (s.remotePath.isBlank()) add("Remote folder is required")
            }
            if (s.selectedAccountId == -1L) add("Select a cloud account")
            // WorkManager does not run periodic work more often than every 15 minutes, so shorter
            // intervals are rejected here.
            if (s.scheduleType == ScheduleType.INTERVAL && s.intervalMinutes < 15)
                add("Minimum interval is 15 minutes")
        }
        if (errors.isNotEmpty()) {
            // Only the first message is shown, so the order of the checks above decides which
            // error the user sees.
            _state.update { it.copy(error = errors.first()) }
            return
        }

        // Multi-folder mode ignores editPairId and always inserts new rows.
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            runCatching {
                if (s.multiFolder) {
                    // One pair per selected folder, all sharing the remote base.
                    val base = s.remotePath.trimEnd('/')
                    // Shared across the loop so that two folders with the same leaf get distinct
                    // names.
                    val used = mutableSetOf<String>()
                    s.localPaths.map { lp ->
                        val leaf = uniqueSubName(folderLeafName(lp), used)
                        // Example: name "Photos", remote "/Backup/", folders ".../DCIM" and
                        // ".../other/DCIM" give leaves "DCIM" and "DCIM_2", names "Photos — DCIM"
                        // and "Photos — DCIM_2", and remotes "/Backup/DCIM" and "/Backup/DCIM_2".
                        val entity = buildEntity(
                            s = s,
                            name = if (s.name.isBlank()) leaf else "${s.name} — $leaf",
                            localPath = lp,
                            remotePath = "$base/$leaf",
                            id = 0L,
                        )
                        // The returned row id is copied into the entity so that applySchedule
                        // names the work after the stored id rather than 0.
                        val id = syncPairDao.insert(entity)
                        entity.copy(id = id)
                    }
                } else {
                    val entity = buildEntity(s, s.name, s.localPath, s.remotePath,
                        id = editPairId ?: 0L)
                    val idToUse = if (editPairId == null) {
                        syncPairDao.insert(entity)
                    } else {
                        // Invalidate cached file states if paths changed
                        val original = syncPairDao.getById(editPairId)
                        // The original row is read before this update so the path comparison sees
                        // the old values.
                        syncPairDao.update(entity)
                        if (original != null &&
                            (original.localPath != entity.localPath || original.remotePath != entity.remotePath)) {
                            // File states recorded for the old location would not match the new
                            // paths, so they are dropped and the next sync starts without them.
                            fileStateDao.deleteForPair(editPairId)
                        }
                        editPairId
                    }
                    listOf(entity.copy(id = idToUse))
                }
            }.onSuccess { pairs ->
                pairs.forEach { applySchedule(it) }
                // On success, saving is not reset. The done flag marks completion instead.
                _state.update { it.copy(done = true) }
            }.onFailure { throwable ->
                _state.update { it.copy(isSaving = false, error = throwable.message) }
            }
        }
    }

    /**
     * id 0 is passed for rows about to be inserted. The daily time is stored only for DAILY and
     * WEEKLY schedules. The last four arguments are positional, so they bind in order to the
     * constructor parameters after notifyOnError; reordering those parameters changes what they
     * set.
     */
    private fun buildEntity(
        s: AddPairUiState,
        name: String,
        localPath: String,
        remotePath: String,
        id: Long,
    ) =
        SyncPairEntity(
            id = id,
            name = name,
            localPath = localPath,
            remotePath = remotePath,
            accountId = s.selectedAccountId,
            syncDirection = s.syncDirection,
            conflictStrategy = s.conflictStrategy,
            deleteBehavior = s.deleteBehavior,
            recursive = s.recursive,
            scheduleType = s.scheduleType,
            scheduleIntervalMinutes = s.intervalMinutes,
            scheduleDailyTime = if (s.scheduleType == ScheduleType.DAILY || s.scheduleType == ScheduleType.WEEKLY) s.dailyTime else null,
            scheduleWeekdays = s.weekdays,
            wifiOnly = s.wifiOnly,
            wifiSsid = s.wifiSsid,
            chargingOnly = s.chargingOnly,
            minBatteryPct = s.minBatteryPct,
            excludePatterns = s.excludePatterns,
            includeExtensions = s.includeExtensions,
            excludeExtensions = s.excludeExtensions,
            skipHiddenFiles = s.skipHiddenFiles,
            minFileSizeKb = s.minFileSizeKb,
            maxFileSizeKb = s.maxFileSizeKb,
            notifyOnComplete = s.notifyOnComplete,
            notifyOnError = s.notifyOnError,
            true,
            null,
            SyncStatus.IDLE,
            0,
        )

    /**
     * Every branch uses the same unique name "periodic_<id>", so changing a pair from a timed
     * schedule to MANUAL or ON_CHANGE cancels its earlier periodic job.
     */
    private fun applySchedule(pair: SyncPairEntity) {
        val wm = WorkManager.getInstance(context)
        when (pair.scheduleType) {
            ScheduleType.MANUAL -> {
                wm.cancelUniqueWork("periodic_${pair.id}")
            }
            ScheduleType.ON_CHANGE -> {
                wm.cancelUniqueWork("periodic_${pair.id}")
                // Called once for each ON_CHANGE pair saved, so a multi-folder save may start it
                // several times.
                FileWatchService.start(context)
            }
            else -> {
                // Stored values below 15 are raised to 15 here as well, so a 10-minute interval is
                // scheduled as 15; DAILY and WEEKLY start at their time.
                val (minutes, nextRunInMs) = SyncWorker.periodicSchedule(pair)
                val request = SyncWorker.buildPeriodicRequest(
                    pairId        = pair.id,
                    intervalMinutes = minutes,
                    wifiOnly      = pair.wifiOnly,
                    chargingOnly  = pair.chargingOnly,
                    nextRunInMs   = nextRunInMs,
                )
                // UPDATE replaces the spec of an already enqueued job with this name instead of
                // adding a second one, so re-saving an edited pair reschedules it.
                wm.enqueueUniquePeriodicWork(
                    "periodic_${pair.id}",
                    ExistingPeriodicWorkPolicy.UPDATE,
                    request,
                )
            }
        }
    }
}

/** The default Delete behavior for a chosen direction: one-way pairs keep deletions, two-way mirrors. */
fun recommendedDeleteBehavior(direction: SyncDirection): DeleteBehavior = when (direction) {
    // The when is exhaustive over the enum, so a new SyncDirection value fails to compile until it
    // is mapped here.
    SyncDirection.UPLOAD_ONLY, SyncDirection.DOWNLOAD_ONLY -> DeleteBehavior.KEEP
    SyncDirection.TWO_WAY -> DeleteBehavior.MIRROR
}

/**
 * Display/container leaf name of a picked folder. The path is percent-decoded first, so a SAF tree
 * document id like "primary%3AMusic" becomes "primary:Music"; everything up to the last ':' is dropped,
 * then trailing '/' and any parent segments. A plain local path (no ':' after decoding) only loses its
 * parent segments. Falls back to "folder" when nothing is left.
 */
fun folderLeafName(path: String): String {
    // URLDecoder throws on malformed percent sequences such as a trailing "%"; the raw path is
    // used then. It also turns '+' into a space.
    val decoded = try {
        URLDecoder.decode(path, "UTF-8")
    } catch (_: Exception) {
        path
    }
    // Example: "primary%3AMusic%2FSongs/" decodes to "primary:Music/Songs/", keeps "Music/Songs/"
    // after the colon, trims to "Music/Songs", and returns "Songs".
    return decoded.substringAfterLast(':').trimEnd('/').substringAfterLast('/').ifBlank { "folder" }
}

/** Returns [base] sanitized to a filesystem-safe name, de-duplicated against [used] (collision → name_2, name_3…).
 *  Replaces '/' and '\' with '_' so the result is always a single directory name, and records the
 *  returned name in [used]. */
fun uniqueSubName(base: String, used: MutableSet<String>): String {
    // A blank base becomes "folder" here too, so the returned name is never empty.
    val safe = base.replace('/', '_').replace('\\', '_').ifBlank { "folder" }
    // add returns false when the name is already taken, so the same call both tests for a clash
    // and reserves the name.
    if (used.add(safe)) return safe
    var n = 2
    // Suffixes are probed upward from 2. With used = {"DCIM", "DCIM_2"}, base "DCIM" returns
    // "DCIM_3" and adds it to used.
    while (!used.add("${safe}_$n")) n++
    return "${safe}_$n"
}
