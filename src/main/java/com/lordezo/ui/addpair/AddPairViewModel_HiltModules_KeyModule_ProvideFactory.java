/*
 * Supplies KeyModule's true flag as a Factory<Boolean>. get() delegates to the static provide(),
 * which calls KeyModule.provide(). create() returns one shared instance held in a nested holder
 * class.
 */
package com.lordezo.ui.addpair;

import dagger.internal.Factory;

public final class AddPairViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddPairViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddPairViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on first access, so the instance is built lazily and
   * without explicit locking.
   */
  private static final class InstanceHolder {
    private static final AddPairViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddPairViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
