/*
 * Keeps a process-wide set of ad holders, three when built through getInstance, all created up
 * front. acquireHolder returns the first holder not in use but does not mark it, so callers must
 * call acquire on it. destroyAll destroys and drops every holder and clears the singleton, so the
 * next getInstance builds a fresh pool.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.content.Context;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

import java.util.ArrayList;

/**
 * Allow to hold 3 ad and reuse it
 */
public class AdHolderPool {

	private ArrayList<AdBannerHolder> holders;
	private static AdHolderPool instance = null;

	public static AdHolderPool getInstance(BaseKioskActivity coreActivity) {
		if (instance == null) {
			instance = new AdHolderPool(3, coreActivity.getConfig(), coreActivity);
		}
		return instance;
	}

	public AdHolderPool(int capacity, AppConfig appConfig, Context ctx) {
		holders = new ArrayList<>(capacity);
		for (int i = 0; i < capacity; i++) {
			addHolder(appConfig, ctx);
		}
	}

	private void addHolder(AppConfig appConfig, Context ctx) {
		holders.add(new AdBannerHolder(appConfig, ctx));
	}

	public AdBannerHolder acquireHolder() {
		for (AdBannerHolder h : holders) {
			if (!h.isInUse()) {
				return h;
			}
		}
		return null;
	}

	public void destroyAll() {
		for (AdBannerHolder h : holders) {
			h.destroy();
		}
		holders.clear();
		instance = null; // this will force init when getInstance will be called again
	}
}
