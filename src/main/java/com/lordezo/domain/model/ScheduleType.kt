/*
 * When a sync runs, each option carrying a display label.
 */
package com.lordezo.domain.model

enum class ScheduleType(val label: String) {
    MANUAL("Manual only"),
    ON_CHANGE("When files change"),
    INTERVAL("Every N minutes"),
    DAILY("Daily at a set time"),
    WEEKLY("Weekly on set days"),
}
