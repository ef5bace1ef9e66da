package com.lordezo.domain.model

import java.time.Instant

/**
 * Represents a folder pairing between a local path and a remote path.
 */
data class SyncPair(
    val id: Long = 0,
    val name: String,
    val localPath: String,
    val remotePath: String,
    val accountId: Long,

    val syncDirection: SyncDirection,
    val conflictStrategy: ConflictStrategy,
    val deleteBehavior: DeleteBehavior,
    val recursive: Boolean,

    // Scheduling
    val scheduleType: ScheduleType,
    val scheduleIntervalMinutes: Int,
    val scheduleDailyTime: String?,
    val scheduleWeekdays: Int,

    // Conditions
    val wifiOnly: Boolean,
    val wifiSsid: String,
    val chargingOnly: Boolean,
    val minBatteryPct: Int,

    // Filters
    val excludePatterns: List<String>,
    val includeExtensions: List<String>,
    val excludeExtensions: List<String>,
    val skipHiddenFiles: Boolean,
    val minFileSizeKb: Long,
    val maxFileSizeKb: Long,

    // Notifications
    val notifyOnComplete: Boolean,
    val notifyOnError: Boolean,

    // State
    val isEnabled: Boolean,
    val lastSyncAt: Instant?,
    val lastSyncResult: SyncStatus,
    val pendingConflicts: Int,
)
