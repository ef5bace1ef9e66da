package com.lordezo.domain.model

/**
 * id defaults to 0L, so an account can be built before it has a stored id.
 */
data class CloudAccount(
    val id: Long = 0L,
    val displayName: String,
    val email: String?,
    val providerType: ProviderType,
    /** Credential data for this account as JSON. */
    val credentialJson: String,
    val serverUrl: String?,
    val port: Int?,
)
