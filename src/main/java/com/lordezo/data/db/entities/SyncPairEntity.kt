package com.lordezo.data.db.entities

import com.lordezo.domain.model.SyncPair

/**
 * Arguments are positional, so this order must match SyncPair's constructor parameters exactly.
 * The three filter fields are stored as newline-separated text and become lists here.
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
    includeExtensions.splitList(),
    excludeExtensions.splitList(),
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

// Splits newline-separated values, dropping blank entries.
private fun String.splitList(): List<String> =
    if (isBlank()) emptyList() else trim().split("\n").filter { it.isNotBlank() }
