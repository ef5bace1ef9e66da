package com.lordezo.data.repository

import com.lordezo.data.db.CloudAccountDao
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.CloudAccount
import kotlinx.coroutines.flow.Flow

/**
 * Accounts live in the database with blank credentials; their credential JSON is kept in
 * [CredentialStore] under the account id and joined back in [getAccount].
 */
class AccountRepository(
    private val accountDao: CloudAccountDao,
    private val credentialStore: CredentialStore,
) {
    fun observeAll(): Flow<List<CloudAccountEntity>> = accountDao.observeAll()

    suspend fun getAccount(id: Long): CloudAccount? = accountDao.getById(id)?.let {
        CloudAccount(
            id = it.id, displayName = it.displayName, email = it.email,
            providerType = it.providerType,
            credentialJson = credentialStore.getCredJson(it.id) ?: it.credentialJson,
            serverUrl = it.serverUrl, port = it.port,
        )
    }

    suspend fun insert(entity: CloudAccountEntity, credJson: String): Long {
        val id = accountDao.insert(entity)
        credentialStore.save(id, credJson)
        return id
    }

    suspend fun delete(entity: CloudAccountEntity) {
        accountDao.delete(entity)
        credentialStore.remove(entity.id)
    }
}
