/*
 * The contract a header ad slot meets: it supplies its view, reports ad events to a callback
 * tagged with a placement, and is released with destroy.
 */
package com.evdarix.mlks.ads;

import android.view.View;

import com.evdarix.mlks.core.ui.ads.BannerAdCallback;

/**
 * Supplies the ad view of a header slot; the app's configuration creates it.
 */
public interface HeaderProvider {
  View getView();

  void setListener(BannerAdCallback callback, String placement);

  void destroy();
}
