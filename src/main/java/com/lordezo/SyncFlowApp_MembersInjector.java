/*
 * Fills SyncFlowApp's worker factory and sync pair DAO fields from providers passed in at
 * construction.
 */
package com.lordezo;

import androidx.hilt.work.HiltWorkerFactory;

import com.lordezo.data.db.SyncPairDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncFlowApp_MembersInjector implements MembersInjector<SyncFlowApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<SyncPairDao> syncPairDaoProvider;

  public SyncFlowApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<SyncPairDao> syncPairDaoProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.syncPairDaoProvider = syncPairDaoProvider;
  }

  public static MembersInjector<SyncFlowApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<SyncPairDao> syncPairDaoProvider) {
    return new SyncFlowApp_MembersInjector(workerFactoryProvider, syncPairDaoProvider);
  }

  @Override
  public void injectMembers(SyncFlowApp instance) {
    // Calls each provider once per injection, in this order, and assigns the field directly, so no
    // value is cached here.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectSyncPairDao(instance, syncPairDaoProvider.get());
  }

  /**
   * Static setters let generated code assign a value it already holds. They write the fields
   * directly, so those fields must stay visible from this package.
   */
  public static void injectWorkerFactory(SyncFlowApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectSyncPairDao(SyncFlowApp instance, SyncPairDao syncPairDao) {
    instance.syncPairDao = syncPairDao;
  }
}
