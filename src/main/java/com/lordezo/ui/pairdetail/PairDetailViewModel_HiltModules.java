/*
 * Holds two Dagger modules for PairDetailViewModel. BindsModule puts the view model into a map of
 * ViewModel bindings keyed lazily by its class, and KeyModule adds a true entry under that same
 * class key to a map of booleans.
 */
package com.lordezo.ui.pairdetail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PairDetailViewModel_HiltModules {
  private PairDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PairDetailViewModel.class)
    public abstract ViewModel binds(PairDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PairDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
