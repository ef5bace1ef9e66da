/*
 * Builds PairDetailViewModel instances for Dagger from five providers. The constructor stores the
 * providers, and each get() call pulls one value from every provider and hands them, in a fixed
 * order, to newInstance, which runs the view model constructor. create is a static path to the
 * same constructor. newInstance lets a caller that already holds the DAOs, WorkManager and
 * SavedStateHandle build the view model without going through providers.
 */
package com.lordezo.ui.pairdetail;

import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkManager;

import com.lordezo.data.db.SyncConflictDao;
import com.lordezo.data.db.SyncEventDao;
import com.lordezo.data.db.SyncPairDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PairDetailViewModel_Factory implements Factory<PairDetailViewModel> {
  private final Provider<SyncPairDao> syncPairDaoProvider;

  private final Provider<SyncEventDao> eventDaoProvider;

  private final Provider<SyncConflictDao> conflictDaoProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  public PairDetailViewModel_Factory(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<SyncEventDao> eventDaoProvider, Provider<SyncConflictDao> conflictDaoProvider,
      Provider<WorkManager> workManagerProvider, Provider<SavedStateHandle> savedStateProvider) {
    this.syncPairDaoProvider = syncPairDaoProvider;
    this.eventDaoProvider = eventDaoProvider;
    this.conflictDaoProvider = conflictDaoProvider;
    this.workManagerProvider = workManagerProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public PairDetailViewModel get() {
    // Every call queries each provider again, so whether two view models share a DAO or
    // WorkManager depends on how those providers are scoped. The argument order here has to match
    // newInstance.
    return newInstance(syncPairDaoProvider.get(), eventDaoProvider.get(), conflictDaoProvider.get(), workManagerProvider.get(), savedStateProvider.get());
  }

  public static PairDetailViewModel_Factory create(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<SyncEventDao> eventDaoProvider, Provider<SyncConflictDao> conflictDaoProvider,
      Provider<WorkManager> workManagerProvider, Provider<SavedStateHandle> savedStateProvider) {
    return new PairDetailViewModel_Factory(syncPairDaoProvider, eventDaoProvider, conflictDaoProvider, workManagerProvider, savedStateProvider);
  }

  /**
   * Parameter order mirrors the PairDetailViewModel constructor, so a change to that constructor
   * needs the same change here, in get() and in the provider fields.
   */
  public static PairDetailViewModel newInstance(SyncPairDao syncPairDao, SyncEventDao eventDao,
      SyncConflictDao conflictDao, WorkManager workManager, SavedStateHandle savedState) {
    return new PairDetailViewModel(syncPairDao, eventDao, conflictDao, workManager, savedState);
  }
}
