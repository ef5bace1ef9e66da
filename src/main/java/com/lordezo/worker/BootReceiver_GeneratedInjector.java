/*
 * Lets a Dagger component fill the injected fields of a BootReceiver instance.
 */
package com.lordezo.worker;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
