/*
 * Fills the syncPairDao field of a BootReceiver. injectMembers pulls a DAO from the stored
 * provider and passes it to the static injectSyncPairDao, which assigns the field directly.
 */
package com.lordezo.worker;

import com.lordezo.data.db.SyncPairDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<SyncPairDao> syncPairDaoProvider;

  public BootReceiver_MembersInjector(Provider<SyncPairDao> syncPairDaoProvider) {
    this.syncPairDaoProvider = syncPairDaoProvider;
  }

  public static MembersInjector<BootReceiver> create(
      Provider<SyncPairDao> syncPairDaoProvider) {
    return new BootReceiver_MembersInjector(syncPairDaoProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectSyncPairDao(instance, syncPairDaoProvider.get());
  }

  public static void injectSyncPairDao(BootReceiver instance, SyncPairDao syncPairDao) {
    // The field is written straight from this class, so it has to stay visible to this package and
    // cannot be made private.
    instance.syncPairDao = syncPairDao;
  }
}
