/*
 * A drawer entry that either names a fragment class for the drawer to build and show or carries a
 * runnable to run. The two constructors each set exactly one of the two, so a caller can tell an
 * entry's kind by checking which is non-null.
 */
package com.evdarix.mlks.core.common;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * An entry of the drawer: a title and an icon that either open a screen (a fragment class with
 * a public no-argument constructor) or run an action.
 */
public class DrawerItem {
  private final String title;
  private final Drawable icon;
  private final Class<? extends Fragment> fragmentClass;
  private final Runnable action;

  public DrawerItem(String title, Drawable icon, Class<? extends Fragment> fragmentClass) {
    this.title = title;
    this.icon = icon;
    this.fragmentClass = fragmentClass;
    // A screen entry never has an action, which keeps the null checks on the two getters
    // exclusive.
    this.action = null;
  }

  public DrawerItem(String title, Drawable icon, Runnable action) {
    this.title = title;
    this.icon = icon;
    // An action entry never has a fragment class, so getFragmentClass returning null marks it.
    this.fragmentClass = null;
    this.action = action;
  }

  public String getTitle() {
    return title;
  }

  public Drawable getIcon() {
    return icon;
  }

  /** The screen the entry opens, or null when it runs an action. */
  public Class<? extends Fragment> getFragmentClass() {
    return fragmentClass;
  }

  /**
   * Null when the entry opens a screen.
   */
  public Runnable getAction() {
    return action;
  }
}
