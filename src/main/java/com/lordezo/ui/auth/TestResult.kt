/*
 * A result is either a plain success or a failure that carries the message to show.
 */
package com.lordezo.ui.auth

/** Outcome of the last connection test on the add-account screen. */
sealed interface TestResult {
    data object Success : TestResult
    data class Failure(val message: String) : TestResult
}
