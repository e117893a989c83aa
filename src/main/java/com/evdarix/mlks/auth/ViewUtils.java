/*
 * Helpers that accept a null view: they change visibility only when it actually differs, and tint
 * a progress bar's indeterminate drawable.
 */
package com.evdarix.mlks.auth;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Small view helpers shared by the screens.
 */
public final class ViewUtils {

  private ViewUtils() {
  }

  /** Sets the visibility of a view; a null view is ignored. */
  public static void setVisibility(View view, int visibility) {
    // Skipping an unchanged visibility avoids a redundant setVisibility call on the view.
    if (view != null && view.getVisibility() != visibility) {
      view.setVisibility(visibility);
    }
  }

  /**
   * Sets the visibility of a view, fading it in when it appears and animated is true.
   */
  public static void setVisibilityAnimated(View view, int visibility, boolean animated) {
    if (view == null || view.getVisibility() == visibility) {
      return;
    }
    view.setVisibility(visibility);
    // Only appearing is animated: hiding takes effect at once, while showing fades from alpha 0 to
    // 1 over 200 ms.
    if (animated && visibility == View.VISIBLE) {
      view.setAlpha(0f);
      view.animate().alpha(1f).setDuration(200).start();
    }
  }

  /** Tints the spinner of a progress bar. */
  public static void setProgressBarColor(ProgressBar progressBar, int color) {
    if (progressBar != null && progressBar.getIndeterminateDrawable() != null) {
      // SRC_IN keeps the spinner's shape and replaces its colour with the given one.
      progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }
}
