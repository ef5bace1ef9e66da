/*
 * Builds SettingsViewModel instances for Dagger. The factory keeps providers for AccountRepository
 * and AppPreferences, and get() takes one value from each and passes them to newInstance, which
 * runs the view model constructor.
 */
package com.lordezo.ui.settings;

import com.lordezo.data.preferences.AppPreferences;
import com.lordezo.data.repository.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public SettingsViewModel_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Both providers are queried on every call, so each new view model receives whatever instances
    // those providers return at that moment.
    return newInstance(accountRepositoryProvider.get(), appPreferencesProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new SettingsViewModel_Factory(accountRepositoryProvider, appPreferencesProvider);
  }

  /**
   * Argument order follows the SettingsViewModel constructor and must change along with it.
   */
  public static SettingsViewModel newInstance(AccountRepository accountRepository,
      AppPreferences appPreferences) {
    return new SettingsViewModel(accountRepository, appPreferences);
  }
}
