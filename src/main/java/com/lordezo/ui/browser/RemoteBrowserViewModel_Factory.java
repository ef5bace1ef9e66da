/*
 * Builds RemoteBrowserViewModel instances for Dagger from two stored providers, one for the
 * account repository and one for the provider factory. get() reads both providers and passes the
 * values to newInstance, which calls the view model constructor. create() is a static wrapper
 * around the constructor.
 */
package com.lordezo.ui.browser;

import com.lordezo.data.providers.ProviderFactory;
import com.lordezo.data.repository.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteBrowserViewModel_Factory implements Factory<RemoteBrowserViewModel> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ProviderFactory> providerFactoryProvider;

  public RemoteBrowserViewModel_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProviderFactory> providerFactoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
  }

  @Override
  public RemoteBrowserViewModel get() {
    // The providers are queried on each call rather than once in the constructor, so each view
    // model gets current values.
    return newInstance(accountRepositoryProvider.get(), providerFactoryProvider.get());
  }

  public static RemoteBrowserViewModel_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProviderFactory> providerFactoryProvider) {
    return new RemoteBrowserViewModel_Factory(accountRepositoryProvider, providerFactoryProvider);
  }

  public static RemoteBrowserViewModel newInstance(AccountRepository accountRepository,
      ProviderFactory providerFactory) {
    return new RemoteBrowserViewModel(accountRepository, providerFactory);
  }
}
