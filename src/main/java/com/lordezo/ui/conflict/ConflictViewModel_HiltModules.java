/*
 * Registers ConflictViewModel in two Dagger map multibindings, each keyed lazily by the view
 * model's class. BindsModule maps that key to the injected instance, and KeyModule maps the same
 * key to true.
 */
package com.lordezo.ui.conflict;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConflictViewModel_HiltModules {
  private ConflictViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConflictViewModel.class)
    public abstract ViewModel binds(ConflictViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConflictViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
