/*
 * Builds LogViewModel instances for Dagger from providers of the event DAO and the pair DAO. get()
 * resolves both providers on every call and passes the results to newInstance, so each call
 * produces a separate view model.
 */
package com.lordezo.ui.log;

import com.lordezo.data.db.SyncEventDao;
import com.lordezo.data.db.SyncPairDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogViewModel_Factory implements Factory<LogViewModel> {
  private final Provider<SyncEventDao> syncEventDaoProvider;

  private final Provider<SyncPairDao> syncPairDaoProvider;

  public LogViewModel_Factory(Provider<SyncEventDao> syncEventDaoProvider,
      Provider<SyncPairDao> syncPairDaoProvider) {
    this.syncEventDaoProvider = syncEventDaoProvider;
    this.syncPairDaoProvider = syncPairDaoProvider;
  }

  @Override
  public LogViewModel get() {
    // The event DAO goes first and the pair DAO second, matching LogViewModel's constructor.
    // Swapping them would not compile, because the types differ.
    return newInstance(syncEventDaoProvider.get(), syncPairDaoProvider.get());
  }

  public static LogViewModel_Factory create(Provider<SyncEventDao> syncEventDaoProvider,
      Provider<SyncPairDao> syncPairDaoProvider) {
    return new LogViewModel_Factory(syncEventDaoProvider, syncPairDaoProvider);
  }

  /**
   * Builds the view model from already-resolved DAOs without touching any provider.
   */
  public static LogViewModel newInstance(SyncEventDao syncEventDao, SyncPairDao syncPairDao) {
    return new LogViewModel(syncEventDao, syncPairDao);
  }
}
