/*
 * Holds one immutable snapshot of the add-or-edit sync pair form. Every field has a default, so a
 * no-argument constructor gives a ready starting form. Because it is a data class, any change
 * means building a new instance, for example with copy.
 */
package com.lordezo.ui.addpair

import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.domain.model.ConflictStrategy
import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.ScheduleType
import com.lordezo.domain.model.SyncDirection

/**
 * The default deleteBehavior is computed from TWO_WAY, the same value as the default
 * syncDirection. A copy that changes only syncDirection keeps the old deleteBehavior, so the two
 * match only if both are set. excludePatterns holds one pattern per line, separated by newline
 * characters.
 */
data class AddPairUiState(
    val name: String = "",
    val localPath: String = "",
    val multiFolder: Boolean = false,
    val localPaths: List<String> = emptyList(),
    val remotePath: String = "",
    val selectedAccountId: Long = -1L,
    val accounts: List<CloudAccountEntity> = emptyList(),
    val syncDirection: SyncDirection = SyncDirection.TWO_WAY,
    val conflictStrategy: ConflictStrategy = ConflictStrategy.KEEP_NEWEST,
    val deleteBehavior: DeleteBehavior = recommendedDeleteBehavior(SyncDirection.TWO_WAY),
    val deleteBehaviorTouched: Boolean = false,
    val recursive: Boolean = true,
    val scheduleType: ScheduleType = ScheduleType.INTERVAL,
    val intervalMinutes: Int = 30,
    val dailyTime: String = "02:00",
    val weekdays: Int = 127,
    val wifiOnly: Boolean = true,
    val wifiSsid: String = "",
    val chargingOnly: Boolean = false,
    val minBatteryPct: Int = 0,
    val excludePatterns: String = ".DS_Store\n*.tmp\n.nomedia\nThumbs.db\n.thumbnails",
    val includeExtensions: String = "",
    val excludeExtensions: String = "",
    val skipHiddenFiles: Boolean = true,
    val minFileSizeKb: Long = 0L,
    val maxFileSizeKb: Long = 0L,
    val notifyOnComplete: Boolean = false,
    val notifyOnError: Boolean = true,
    val isEditing: Boolean = false,
    val isSaving: Boolean = false,
    val error: String? = null,
    val done: Boolean = false
)
