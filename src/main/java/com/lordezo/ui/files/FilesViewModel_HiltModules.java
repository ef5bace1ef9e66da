/*
 * Registers FilesViewModel in two Dagger map multibindings keyed lazily by its class. BindsModule
 * supplies the instance as a ViewModel, and KeyModule puts true under the same key.
 */
package com.lordezo.ui.files;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FilesViewModel_HiltModules {
  private FilesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FilesViewModel.class)
    public abstract ViewModel binds(FilesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true carries no data; only the presence of the key in the boolean map matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(FilesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
