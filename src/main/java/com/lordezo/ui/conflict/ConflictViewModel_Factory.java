/*
 * Builds ConflictViewModel instances for Dagger from two stored providers, one for the conflict
 * DAO and one for the SavedStateHandle. Neither the constructor nor create() resolves anything.
 * Each get() pulls a value from both providers and passes them to newInstance, which calls the
 * view model constructor.
 */
package com.lordezo.ui.conflict;

import androidx.lifecycle.SavedStateHandle;

import com.lordezo.data.db.SyncConflictDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConflictViewModel_Factory implements Factory<ConflictViewModel> {
  private final Provider<SyncConflictDao> conflictDaoProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  public ConflictViewModel_Factory(Provider<SyncConflictDao> conflictDaoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.conflictDaoProvider = conflictDaoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public ConflictViewModel get() {
    // Both providers are queried on every call, so each get() returns a new view model. The
    // arguments go in the constructor's order: DAO first, then saved state.
    return newInstance(conflictDaoProvider.get(), savedStateProvider.get());
  }

  public static ConflictViewModel_Factory create(
      Provider<SyncConflictDao> conflictDaoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new ConflictViewModel_Factory(conflictDaoProvider, savedStateProvider);
  }

  /**
   * Lets a caller that already holds resolved dependencies build the view model without wrapping
   * them in providers.
   */
  public static ConflictViewModel newInstance(SyncConflictDao conflictDao,
      SavedStateHandle savedState) {
    return new ConflictViewModel(conflictDao, savedState);
  }
}
