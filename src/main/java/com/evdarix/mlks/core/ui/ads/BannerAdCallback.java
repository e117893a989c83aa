package com.evdarix.mlks.core.ui.ads;

/**
 * Follows a header provider's banner; given to HeaderProvider.setListener.
 */
public interface BannerAdCallback {
}
