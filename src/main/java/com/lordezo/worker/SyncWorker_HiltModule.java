/*
 * Registers SyncWorker's assisted factory in a map of worker factories, keyed by the worker's
 * fully qualified class name.
 */
package com.lordezo.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SyncWorker_HiltModule {
  /**
   * The string key has to match SyncWorker's class name exactly, or a lookup by that name finds no
   * entry.
   */
  @Binds
  @IntoMap
  @StringKey("com.lordezo.worker.SyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(SyncWorker_AssistedFactory factory);
}
