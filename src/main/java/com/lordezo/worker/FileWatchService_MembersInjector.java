/*
 * Fills the two DAO fields of a FileWatchService. The injector keeps one provider per field, and
 * injectMembers takes a fresh value from each and hands it to the matching static inject method,
 * which writes the field directly. The static methods can also be called alone to set one field
 * with an instance the caller already has.
 */
package com.lordezo.worker;

import com.lordezo.data.db.SyncFileStateDao;
import com.lordezo.data.db.SyncPairDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileWatchService_MembersInjector implements MembersInjector<FileWatchService> {
  private final Provider<SyncPairDao> syncPairDaoProvider;

  private final Provider<SyncFileStateDao> fileStateDaoProvider;

  public FileWatchService_MembersInjector(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<SyncFileStateDao> fileStateDaoProvider) {
    this.syncPairDaoProvider = syncPairDaoProvider;
    this.fileStateDaoProvider = fileStateDaoProvider;
  }

  public static MembersInjector<FileWatchService> create(Provider<SyncPairDao> syncPairDaoProvider,
      Provider<SyncFileStateDao> fileStateDaoProvider) {
    return new FileWatchService_MembersInjector(syncPairDaoProvider, fileStateDaoProvider);
  }

  @Override
  public void injectMembers(FileWatchService instance) {
    // The fields are set one after the other. If the second provider throws, syncPairDao has
    // already been assigned while fileStateDao is left as it was.
    injectSyncPairDao(instance, syncPairDaoProvider.get());
    injectFileStateDao(instance, fileStateDaoProvider.get());
  }

  public static void injectSyncPairDao(FileWatchService instance, SyncPairDao syncPairDao) {
    instance.syncPairDao = syncPairDao;
  }

  public static void injectFileStateDao(FileWatchService instance, SyncFileStateDao fileStateDao) {
    instance.fileStateDao = fileStateDao;
  }
}
