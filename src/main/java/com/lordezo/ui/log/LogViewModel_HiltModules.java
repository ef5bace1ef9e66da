/*
 * Registers LogViewModel in two Dagger map multibindings keyed lazily by its class. BindsModule
 * maps the key to the injected instance, and KeyModule maps the same key to true.
 */
package com.lordezo.ui.log;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LogViewModel_HiltModules {
  private LogViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LogViewModel.class)
    public abstract ViewModel binds(LogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true serves only as a presence marker for the LogViewModel key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LogViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
