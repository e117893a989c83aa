/*
 * Tells a list which View class to instantiate for an entry and how many grid columns it spans.
 */
package com.evdarix.mlks.view;

import android.view.View;

/**
 * Describes a view that a list builds itself: its class, which has a public constructor taking
 * a BaseKioskActivity, and the grid span it takes.
 */
public interface ViewFactory<T extends View> {
  Class<T> getViewClass();

  int getSpanSize();
}
