/*
 * Registers RemoteBrowserViewModel in two Dagger map multibindings, both keyed lazily by its
 * class. KeyModule adds a true entry, and BindsModule binds the same key to the view model typed
 * as ViewModel.
 */
package com.lordezo.ui.browser;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RemoteBrowserViewModel_HiltModules {
  /**
   * The private constructor keeps this grouping class from being instantiated.
   */
  private RemoteBrowserViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RemoteBrowserViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RemoteBrowserViewModel.class)
    public abstract ViewModel binds(RemoteBrowserViewModel vm);
  }
}
