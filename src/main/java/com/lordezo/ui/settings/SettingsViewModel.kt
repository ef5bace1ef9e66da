/*
 * Exposes the saved cloud accounts and the biometric-lock flag as StateFlows for a settings
 * screen, and hands removal and toggle requests to the repository and preferences in coroutines on
 * viewModelScope.
 */
package com.lordezo.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordezo.data.db.entities.CloudAccountEntity
import com.lordezo.data.preferences.AppPreferences
import com.lordezo.data.repository.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val appPreferences: AppPreferences
) : ViewModel() {

    /**
     * Collection stops 5 seconds after the last collector leaves, so a brief configuration change
     * keeps the upstream alive; collectors see an empty list until the first emission.
     */
    val accounts: StateFlow<List<CloudAccountEntity>> = accountRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val biometricEnabled: StateFlow<Boolean> = appPreferences.biometricLockEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Fire-and-forget: the caller gets no result or error back.
     */
    fun removeAccount(account: CloudAccountEntity) {
        viewModelScope.launch { accountRepository.delete(account) }
    }

    fun setBiometricLock(enabled: Boolean) {
        viewModelScope.launch { appPreferences.setBiometricLock(enabled) }
    }
}
