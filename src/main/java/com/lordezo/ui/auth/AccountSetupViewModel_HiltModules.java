/*
 * Registers AccountSetupViewModel in two Dagger map multibindings, both keyed lazily by its class.
 * KeyModule contributes a true marker, and BindsModule maps the key to the view model instance as
 * a ViewModel.
 */
package com.lordezo.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccountSetupViewModel_HiltModules {
  /**
   * This holder only groups the two modules and is not meant to be constructed.
   */
  private AccountSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccountSetupViewModel.class)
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
    @LazyClassKey(AccountSetupViewModel.class)
    public abstract ViewModel binds(AccountSetupViewModel vm);
  }
}
