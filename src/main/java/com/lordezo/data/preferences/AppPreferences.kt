package com.lordezo.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's one preferences DataStore. */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "syncflow_prefs")

/**
 * Non-secret application preferences backed by DataStore.
 *
 * Currently manages:
 *
 *  - [biometricLockEnabled] — whether the biometric app lock is enabled.
 */
@Singleton
class AppPreferences @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    companion object {
        /**
         * The stored key name "biometric_lock" is what saved data is looked up by, so renaming it
         * makes existing installs read false.
         */
        private val BIOMETRIC_LOCK = booleanPreferencesKey("biometric_lock")
    }

    /** Emits whether the biometric app lock is enabled; false when unset. */
    val biometricLockEnabled: Flow<Boolean> = context.dataStore.data
        .map { it[BIOMETRIC_LOCK] ?: false }

    /** Persists the biometric app-lock preference. */
    suspend fun setBiometricLock(enabled: Boolean) {
        // DataStore applies the edit atomically and this call suspends until the new value is
        // written.
        context.dataStore.edit { it[BIOMETRIC_LOCK] = enabled }
    }
}
