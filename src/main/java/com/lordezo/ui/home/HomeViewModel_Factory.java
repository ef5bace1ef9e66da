/*
 * Builds HomeViewModel instances for Dagger from providers of the pair DAO, WorkManager and a
 * Context. The providers are stored at construction and resolved only inside get(), which returns
 * a new view model on each call through newInstance.
 */
package com.lordezo.ui.home;

import android.content.Context;

import androidx.work.WorkManager;

import com.lordezo.data.db.SyncPairDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<SyncPairDao> syncPairDaoProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<Context> contextProvider;

  public HomeViewModel_Factory(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<WorkManager> workManagerProvider, Provider<Context> contextProvider) {
    this.syncPairDaoProvider = syncPairDaoProvider;
    this.workManagerProvider = workManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeViewModel get() {
    // The three values are passed by position in HomeViewModel's constructor order. Whether the
    // same WorkManager or Context comes back each time depends on their bindings, not on this
    // factory.
    return newInstance(syncPairDaoProvider.get(), workManagerProvider.get(), contextProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<WorkManager> workManagerProvider, Provider<Context> contextProvider) {
    return new HomeViewModel_Factory(syncPairDaoProvider, workManagerProvider, contextProvider);
  }

  /**
   * Direct construction path that bypasses providers, for callers that already hold the three
   * dependencies.
   */
  public static HomeViewModel newInstance(SyncPairDao syncPairDao, WorkManager workManager,
      Context context) {
    return new HomeViewModel(syncPairDao, workManager, context);
  }
}
