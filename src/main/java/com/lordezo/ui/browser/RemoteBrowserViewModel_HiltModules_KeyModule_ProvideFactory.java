/*
 * Wraps RemoteBrowserViewModel's KeyModule flag in a Factory<Boolean>. get() calls the static
 * provide(), which delegates to KeyModule.provide(). create() returns one shared instance.
 */
package com.lordezo.ui.browser;

import dagger.internal.Factory;

public final class RemoteBrowserViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RemoteBrowserViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RemoteBrowserViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder is initialized on first access to INSTANCE, so the single factory is created
   * lazily and safely across threads.
   */
  private static final class InstanceHolder {
    private static final RemoteBrowserViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RemoteBrowserViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
