/*
 * Lets a Dagger component fill the injected fields of a FileWatchService instance.
 */
package com.lordezo.worker;

public interface FileWatchService_GeneratedInjector {
  void injectFileWatchService(FileWatchService fileWatchService);
}
