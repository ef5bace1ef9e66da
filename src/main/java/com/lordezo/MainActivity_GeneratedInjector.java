/*
 * Declares the hook the activity component implements to inject MainActivity.
 */
package com.lordezo;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
