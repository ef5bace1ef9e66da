/*
 * Dagger assisted factory that builds SyncWorker instances through the WorkerAssistedFactory
 * contract.
 */
package com.lordezo.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SyncWorker_AssistedFactory extends WorkerAssistedFactory<SyncWorker> {
}
