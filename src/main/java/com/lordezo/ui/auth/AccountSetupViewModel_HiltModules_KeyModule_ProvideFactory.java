/*
 * Exposes AccountSetupViewModel's KeyModule flag as a Factory<Boolean>. get() goes through the
 * static provide(), which calls KeyModule.provide(). create() hands out a single shared instance.
 */
package com.lordezo.ui.auth;

import dagger.internal.Factory;

public final class AccountSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AccountSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AccountSetupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder class is loaded on first use of create(), which gives lazy, thread-safe
   * initialization of the shared factory.
   */
  private static final class InstanceHolder {
    private static final AccountSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccountSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
