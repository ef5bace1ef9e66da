package com.lordezo

import com.lordezo.data.db.entities.SyncPairEntity
import com.lordezo.domain.model.ConflictStrategy
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.model.SyncDirection
import com.lordezo.domain.model.SyncStatus

/** A pair as the add-pair form saves it with its defaults; tests change what they exercise. */
fun pairEntity(
    name: String = "Docs",
    localPath: String = "/sdcard/Docs",
    remotePath: String = "/Docs",
    accountId: Long = 1,
) = SyncPairEntity(
    name = name, localPath = localPath, remotePath = remotePath, accountId = accountId,
    syncDirection = SyncDirection.TWO_WAY, conflictStrategy = ConflictStrategy.KEEP_NEWEST,
    deleteBehavior = DeleteBehavior.MIRROR, recursive = true,
    scheduleType = ScheduleType.MANUAL, scheduleIntervalMinutes = 60, scheduleDailyTime = null,
    scheduleWeekdays = 0, wifiOnly = false, wifiSsid = "", chargingOnly = false, minBatteryPct = 0,
    excludePatterns = "", includeExtensions = "", excludeExtensions = "", skipHiddenFiles = false,
    minFileSizeKb = 0, maxFileSizeKb = 0, notifyOnComplete = true, notifyOnError = true,
    isEnabled = true, lastSyncAt = null, lastSyncResult = SyncStatus.IDLE, pendingConflicts = 0,
)
