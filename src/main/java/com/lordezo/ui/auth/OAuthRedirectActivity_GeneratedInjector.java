/*
 * Declares the single method for injecting dependencies into an OAuthRedirectActivity instance.
 */
package com.lordezo.ui.auth;

public interface OAuthRedirectActivity_GeneratedInjector {
  void injectOAuthRedirectActivity(OAuthRedirectActivity oAuthRedirectActivity);
}
