/*
 * Exposes KeyModule's boolean as a Dagger Factory; get() and the static provide() both delegate to
 * KeyModule.provide, so the value is always true.
 */
package com.lordezo.ui.pairdetail;

import dagger.internal.Factory;

public final class PairDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PairDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PairDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single shared instance is built only when create() first touches this holder class, and
   * the JVM initializes that class once even under concurrent callers.
   */
  private static final class InstanceHolder {
    private static final PairDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PairDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
