package com.lordezo.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lordezo.domain.model.ConflictStrategy
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.model.SyncDirection
import com.lordezo.domain.model.SyncPair
import com.lordezo.domain.model.SyncStatus
import java.time.Instant

/**
 * id and the four last-run counters default to zero, so a pair can be built without them.
 * lastSyncAt and scheduleDailyTime are the only nullable fields. As a data class, equals and copy
 * cover every property, including state and last-run stats.
 */
@Entity(tableName = "sync_pairs")
data class SyncPairEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val localPath: String,
    val remotePath: String,
    val accountId: Long,
    // Sync options
    val syncDirection: SyncDirection,
    val conflictStrategy: ConflictStrategy,
    val deleteBehavior: DeleteBehavior,
    val recursive: Boolean,
    // Schedule
    val scheduleType: ScheduleType,
    val scheduleIntervalMinutes: Int,    // Custom interval
    val scheduleDailyTime: String?,
    val scheduleWeekdays: Int,
    // Run conditions
    val wifiOnly: Boolean,
    val wifiSsid: String,
    val chargingOnly: Boolean,
    val minBatteryPct: Int,
    // Filters
    val excludePatterns: String,
    val includeExtensions: String,
    val excludeExtensions: String,
    val skipHiddenFiles: Boolean,
    val minFileSizeKb: Long,
    val maxFileSizeKb: Long,
    // Notification
    val notifyOnComplete: Boolean,
    val notifyOnError: Boolean,
    // State
    val isEnabled: Boolean,
    val lastSyncAt: Instant?,
    val lastSyncResult: SyncStatus,
    val pendingConflicts: Int,
    // Last-run stats
    val lastSyncUploaded: Int = 0,
    val lastSyncDownloaded: Int = 0,
    val lastSyncDeleted: Int = 0,
    val lastSyncBytesTransferred: Long = 0
)

/**
 * Arguments are positional, so this order must match SyncPair's constructor parameters exactly.
 * The three filter fields are stored as text and become lists here: patterns one per line, the
 * form's single-line extension fields separated by commas or spaces.
 */
fun SyncPairEntity.toDomain(): SyncPair = SyncPair(
    id,
    name,
    localPath,
    remotePath,
    accountId,
    syncDirection,
    conflictStrategy,
    deleteBehavior,
    recursive,
    scheduleType,
    scheduleIntervalMinutes,
    scheduleDailyTime,
    scheduleWeekdays,
    wifiOnly,
    wifiSsid,
    chargingOnly,
    minBatteryPct,
    excludePatterns.splitList(),
    includeExtensions.splitList(Regex("[\\s,]+")),
    excludeExtensions.splitList(Regex("[\\s,]+")),
    skipHiddenFiles,
    minFileSizeKb,
    maxFileSizeKb,
    notifyOnComplete,
    notifyOnError,
    isEnabled,
    lastSyncAt,
    lastSyncResult,
    pendingConflicts
)

// Splits values at the separators (newlines unless told), dropping blanks.
private fun String.splitList(separators: Regex = Regex("\n")): List<String> =
    if (isBlank()) emptyList() else trim().split(separators).map { it.trim() }.filter { it.isNotBlank() }
