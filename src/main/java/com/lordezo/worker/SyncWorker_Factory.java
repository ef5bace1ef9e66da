/*
 * Builds SyncWorker instances that mix runtime and injected arguments. The factory holds providers
 * for the DAO, repository, sync engine and provider factory, while the Context and
 * WorkerParameters are only known when a worker is created. They are passed to get(), which
 * combines them with one fresh value from each provider and forwards all six to newInstance, which
 * runs the SyncWorker constructor.
 */
package com.lordezo.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.lordezo.data.db.SyncPairDao;
import com.lordezo.data.providers.ProviderFactory;
import com.lordezo.data.repository.AccountRepository;
import com.lordezo.domain.sync.SyncEngine;

import javax.inject.Provider;

public final class SyncWorker_Factory {
  private final Provider<SyncPairDao> syncPairDaoProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<SyncEngine> syncEngineProvider;

  private final Provider<ProviderFactory> providerFactoryProvider;

  public SyncWorker_Factory(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<SyncEngine> syncEngineProvider,
      Provider<ProviderFactory> providerFactoryProvider) {
    this.syncPairDaoProvider = syncPairDaoProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.syncEngineProvider = syncEngineProvider;
    this.providerFactoryProvider = providerFactoryProvider;
  }

  /**
   * Context and WorkerParameters come from the caller for each worker, and the four other
   * dependencies are pulled from their providers at the moment of this call, so each worker gets
   * whatever instances those providers return then.
   */
  public SyncWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, syncPairDaoProvider.get(), accountRepositoryProvider.get(), syncEngineProvider.get(), providerFactoryProvider.get());
  }

  public static SyncWorker_Factory create(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<SyncEngine> syncEngineProvider,
      Provider<ProviderFactory> providerFactoryProvider) {
    return new SyncWorker_Factory(syncPairDaoProvider, accountRepositoryProvider, syncEngineProvider, providerFactoryProvider);
  }

  /**
   * Argument order follows the SyncWorker constructor, with the two runtime arguments first; a
   * change to that constructor needs the same change here and in get().
   */
  public static SyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      SyncPairDao syncPairDao, AccountRepository accountRepository, SyncEngine syncEngine,
      ProviderFactory providerFactory) {
    return new SyncWorker(appContext, workerParams, syncPairDao, accountRepository, syncEngine, providerFactory);
  }
}
