/*
 * Exposes the Boolean map entry for ConflictViewModel's key as a Dagger Factory. Every get()
 * delegates to KeyModule.provide(), which returns true.
 */
package com.lordezo.ui.conflict;

import dagger.internal.Factory;

public final class ConflictViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConflictViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConflictViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom delays creating the single instance until create() first reads it. The
   * factory keeps no state, so one object serves every caller.
   */
  private static final class InstanceHolder {
    private static final ConflictViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConflictViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
