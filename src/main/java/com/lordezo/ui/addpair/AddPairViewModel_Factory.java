/*
 * Builds AddPairViewModel instances for Dagger. The constructor stores five providers, not their
 * values. Each get() call then asks every provider for a value at that moment and passes the five
 * results to newInstance, which calls the view model constructor. create() is a static shortcut to
 * the constructor. newInstance can be called directly when the sync pair DAO, file state DAO,
 * account DAO, context and saved state handle are already in hand.
 */
package com.lordezo.ui.addpair;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.lordezo.data.db.CloudAccountDao;
import com.lordezo.data.db.SyncFileStateDao;
import com.lordezo.data.db.SyncPairDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddPairViewModel_Factory implements Factory<AddPairViewModel> {
  private final Provider<SyncPairDao> syncPairDaoProvider;

  private final Provider<SyncFileStateDao> fileStateDaoProvider;

  private final Provider<CloudAccountDao> accountDaoProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  public AddPairViewModel_Factory(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<SyncFileStateDao> fileStateDaoProvider,
      Provider<CloudAccountDao> accountDaoProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.syncPairDaoProvider = syncPairDaoProvider;
    this.fileStateDaoProvider = fileStateDaoProvider;
    this.accountDaoProvider = accountDaoProvider;
    this.contextProvider = contextProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public AddPairViewModel get() {
    // The providers are read in the order of newInstance's parameters. All five types differ, so a
    // reordered call would not compile.
    return newInstance(syncPairDaoProvider.get(), fileStateDaoProvider.get(), accountDaoProvider.get(), contextProvider.get(), savedStateProvider.get());
  }

  public static AddPairViewModel_Factory create(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<SyncFileStateDao> fileStateDaoProvider,
      Provider<CloudAccountDao> accountDaoProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new AddPairViewModel_Factory(syncPairDaoProvider, fileStateDaoProvider, accountDaoProvider, contextProvider, savedStateProvider);
  }

  public static AddPairViewModel newInstance(SyncPairDao syncPairDao, SyncFileStateDao fileStateDao,
      CloudAccountDao accountDao, Context context, SavedStateHandle savedState) {
    return new AddPairViewModel(syncPairDao, fileStateDao, accountDao, context, savedState);
  }
}
