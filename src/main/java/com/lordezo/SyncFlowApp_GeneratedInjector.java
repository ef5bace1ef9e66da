/*
 * Declares the hook the singleton component implements to inject SyncFlowApp.
 */
package com.lordezo;

public interface SyncFlowApp_GeneratedInjector {
  void injectSyncFlowApp(SyncFlowApp syncFlowApp);
}
