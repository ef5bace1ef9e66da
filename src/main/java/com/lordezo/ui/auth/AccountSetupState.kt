/*
 * Immutable snapshot of an account-setup form that holds the chosen provider, connection and
 * credential text fields, and the flags for testing, saving, errors and completion.
 */
package com.lordezo.ui.auth

import com.lordezo.domain.model.ProviderType

/**
 * Every field has a default, so AccountSetupState() is an empty form with no provider, no test
 * result and no error; as a data class, it is changed with copy().
 */
data class AccountSetupState(
    val providerType:       ProviderType?    = null,
    val displayName:        String           = "",
    val serverUrl:          String           = "",
    val port:               String           = "",
    val username:           String           = "",
    val password:           String           = "",
    val privateKey:         String           = "",
    val oauthToken:         String           = "",
    val oauthEmail:         String           = "",
    val isPlainHttp:        Boolean          = false,
    val isTesting:          Boolean          = false,
    val testResult:         TestResult?      = null,
    val isSaving:           Boolean          = false,
    val error:              String?          = null,
    val isSaved:            Boolean          = false
)
