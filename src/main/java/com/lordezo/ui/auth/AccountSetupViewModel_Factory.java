/*
 * Builds AccountSetupViewModel instances for Dagger from four stored providers: account
 * repository, provider factory, credential store and context. Each get() call reads one value from
 * every provider and hands them to newInstance, which calls the view model constructor. create()
 * wraps the constructor statically. newInstance lets callers that already hold the dependencies
 * skip the providers entirely.
 */
package com.lordezo.ui.auth;

import android.content.Context;

import com.lordezo.data.providers.ProviderFactory;
import com.lordezo.data.repository.AccountRepository;
import com.lordezo.data.security.CredentialStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountSetupViewModel_Factory implements Factory<AccountSetupViewModel> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ProviderFactory> providerFactoryProvider;

  private final Provider<CredentialStore> credentialStoreProvider;

  private final Provider<Context> contextProvider;

  public AccountSetupViewModel_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProviderFactory> providerFactoryProvider,
      Provider<CredentialStore> credentialStoreProvider, Provider<Context> contextProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
    this.credentialStoreProvider = credentialStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountSetupViewModel get() {
    // Nothing from the providers is cached in this factory, so every get() reflects whatever the
    // providers return at that moment.
    return newInstance(accountRepositoryProvider.get(), providerFactoryProvider.get(), credentialStoreProvider.get(), contextProvider.get());
  }

  public static AccountSetupViewModel_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProviderFactory> providerFactoryProvider,
      Provider<CredentialStore> credentialStoreProvider, Provider<Context> contextProvider) {
    return new AccountSetupViewModel_Factory(accountRepositoryProvider, providerFactoryProvider, credentialStoreProvider, contextProvider);
  }

  /**
   * Parameter order here must stay aligned with the AccountSetupViewModel constructor, since this
   * is the only place that calls it.
   */
  public static AccountSetupViewModel newInstance(AccountRepository accountRepository,
      ProviderFactory providerFactory, CredentialStore credentialStore, Context context) {
    return new AccountSetupViewModel(accountRepository, providerFactory, credentialStore, context);
  }
}
