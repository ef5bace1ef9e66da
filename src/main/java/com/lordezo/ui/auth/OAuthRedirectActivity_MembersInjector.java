/*
 * Fills the credentialStore field of an OAuthRedirectActivity that already exists. The activity is
 * created outside this class, so this constructor cannot supply its dependencies. injectMembers
 * reads the stored provider and passes the value to the static injectCredentialStore, which
 * assigns the field.
 */
package com.lordezo.ui.auth;

import com.lordezo.data.security.CredentialStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OAuthRedirectActivity_MembersInjector implements MembersInjector<OAuthRedirectActivity> {
  private final Provider<CredentialStore> credentialStoreProvider;

  public OAuthRedirectActivity_MembersInjector(
      Provider<CredentialStore> credentialStoreProvider) {
    this.credentialStoreProvider = credentialStoreProvider;
  }

  public static MembersInjector<OAuthRedirectActivity> create(
      Provider<CredentialStore> credentialStoreProvider) {
    return new OAuthRedirectActivity_MembersInjector(credentialStoreProvider);
  }

  @Override
  public void injectMembers(OAuthRedirectActivity instance) {
    injectCredentialStore(instance, credentialStoreProvider.get());
  }

  public static void injectCredentialStore(OAuthRedirectActivity instance,
      CredentialStore credentialStore) {
    // This writes the field directly, so credentialStore must stay non-private and visible within
    // this package.
    instance.credentialStore = credentialStore;
  }
}
