/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean for LogViewModel's key, so each get()
 * returns true.
 */
package com.lordezo.ui.log;

import dagger.internal.Factory;

public final class LogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LogViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * create() hands out this one lazily built instance; the factory holds no fields, so sharing it
   * is harmless.
   */
  private static final class InstanceHolder {
    private static final LogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
