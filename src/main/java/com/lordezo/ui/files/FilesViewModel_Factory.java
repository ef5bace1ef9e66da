/*
 * Builds FilesViewModel instances for Dagger from five providers: the pair and file-state DAOs,
 * the account repository, the provider factory, and a Context. The constructor and create() only
 * store the providers. get() resolves all five at call time and hands the values to newInstance,
 * which calls the view model constructor directly.
 */
package com.lordezo.ui.files;

import android.content.Context;

import com.lordezo.data.db.SyncFileStateDao;
import com.lordezo.data.db.SyncPairDao;
import com.lordezo.data.providers.ProviderFactory;
import com.lordezo.data.repository.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilesViewModel_Factory implements Factory<FilesViewModel> {
  private final Provider<SyncPairDao> syncPairDaoProvider;

  private final Provider<SyncFileStateDao> fileStateDaoProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ProviderFactory> providerFactoryProvider;

  /**
   * Which Context is supplied depends on the binding behind this provider; the factory passes
   * along whatever it returns.
   */
  private final Provider<Context> contextProvider;

  public FilesViewModel_Factory(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<SyncFileStateDao> fileStateDaoProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProviderFactory> providerFactoryProvider, Provider<Context> contextProvider) {
    this.syncPairDaoProvider = syncPairDaoProvider;
    this.fileStateDaoProvider = fileStateDaoProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FilesViewModel get() {
    // The five values are passed by position in FilesViewModel's constructor order. Any change to
    // that constructor's parameter list must be matched here and in newInstance. Each call
    // resolves fresh values and builds a new view model.
    return newInstance(syncPairDaoProvider.get(), fileStateDaoProvider.get(), accountRepositoryProvider.get(), providerFactoryProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point that Dagger wiring code can use instead of the constructor. It adds no
   * caching, so every call yields a separate factory.
   */
  public static FilesViewModel_Factory create(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<SyncFileStateDao> fileStateDaoProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ProviderFactory> providerFactoryProvider, Provider<Context> contextProvider) {
    return new FilesViewModel_Factory(syncPairDaoProvider, fileStateDaoProvider, accountRepositoryProvider, providerFactoryProvider, contextProvider);
  }

  /**
   * Skips the providers entirely, so callers holding already-resolved dependencies can construct
   * the view model directly.
   */
  public static FilesViewModel newInstance(SyncPairDao syncPairDao,
      SyncFileStateDao fileStateDao, AccountRepository accountRepository,
      ProviderFactory providerFactory, Context context) {
    return new FilesViewModel(syncPairDao, fileStateDao, accountRepository, providerFactory, context);
  }
}
