/*
 * Wraps one header ad view from the app config's provider and lends it to one user at a time.
 * acquire hands the view out once and sets the shown flag. release clears the flag and detaches
 * the view from its current parent so it can be attached again. destroy tears the provider down
 * for good.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evdarix.foundation.log.Logger;
import com.evdarix.mlks.ads.HeaderProvider;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.ui.ads.BannerAdCallback;
import com.evdarix.mlks.module.kiosk.title.TitleFragment;

public class AdBannerHolder {

	private static final String TAG = TitleFragment.class.getSimpleName();

	private HeaderProvider banner;
	private View adView;
	private boolean shown = false;

	public AdBannerHolder(AppConfig appConfig, Context context) {
		this.banner = appConfig.getHeaderProvider(context);
		if (banner != null) {
			try {
				adView = banner.getView();
			} catch (Exception e) {
				Logger.error(TAG, "Error loading banner native ad", e);
			}
		}
	}

	public void attachListener(BannerAdCallback listener) {
		if (banner != null) {
			banner.setListener(listener, "");
		}
	}

	public View acquire() {
		// A second acquire before release yields null, even when a view exists.
		if (shown) return null;
		shown = true;

		return adView;
	}

	public boolean isInUse() {
		return shown;
	}

	public void release() {
		if (shown) {
			shown = false;
			if (adView != null) {
				ViewGroup parent = (ViewGroup) adView.getParent();
				if (parent != null) {
					parent.removeView(adView);
				}
			}
		}
	}

	public void destroy() {
		if (banner != null) {
			banner.destroy();
			banner = null;
			adView = null;
		}
	}
}
