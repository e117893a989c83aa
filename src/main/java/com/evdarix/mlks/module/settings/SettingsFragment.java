/*
 * Builds the settings screen in code as a scroll view holding one card with a vertical stack of
 * sections: storage, offline mode, download options and, when auto download and notifications are
 * both enabled, one switch per catalog title. Flags in the app configuration decide which sections
 * appear. Each switch row reads its starting state from stored preferences. On change it writes
 * the new value back and, for some options, also updates the client session settings or posts an
 * event on the activity's event subject. Nothing is built unless an activity is attached, and each
 * start posts an event saying settings are being shown.
 */
package com.evdarix.mlks.module.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.ClientSettings;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.event.AppEvent.AppEventType;
import com.evdarix.mlks.core.storage.preferences.Preferences;
import com.evdarix.mlks.module.base.ToolbarFragment;

import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SettingsFragment extends ToolbarFragment {
	/**
	 * Returns null when no activity is attached; otherwise every section is added to the same
	 * vertical layout, so the on-screen order follows the order of the blocks below.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;

		if (coreActivity != null) {
			// Density turns the divider thickness into pixels, e.g. a density of 2.0 gives 2-pixel
			// lines and 2.75 rounds to 3.
			final float density = getResources().getDisplayMetrics().density;

			final AppConfig config = coreActivity.getConfig();
            // Both values come from the same kiosk session, so the listeners below change settings
            // reached through the running session as well as the stored preferences.
            final ClientSettings downloadSettings = coreActivity.getKioskSession().getSettings();
			final AppClient appClient = coreActivity.getKioskSession();

			final int padding = config.getPadding(coreActivity);

			// Held in a final local so the storage listener can still write to it after this
			// method has returned.
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(coreActivity);

			ScrollView scrollView = new ScrollView(coreActivity);

			CardView cardView = new CardView(coreActivity);
			// Card elevation is given in pixels, so this shadow does not scale with screen
			// density.
			cardView.setCardElevation(10);
			scrollView.addView(cardView);

			LinearLayout linearLayout = new LinearLayout(coreActivity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			cardView.addView(linearLayout);

            // Storage section: a header followed by one switch that chooses external storage.
            if (config.isStorageSettingEnabled()) {
                TextView storageTitleTextView = new TextView(coreActivity);
                storageTitleTextView.setTextSize(config.getHeaderTextSize());
                storageTitleTextView.setTextColor(config.getHeaderTextColor());
                storageTitleTextView.setTypeface(config.getHeaderTypeface(coreActivity));
                storageTitleTextView.setText(AppResources.StringRes.settings_storage_title);
                storageTitleTextView.setPadding(padding, padding, 0, 0);
                linearLayout.addView(storageTitleTextView);

                final LinearLayout storageLinearLayout = new LinearLayout(coreActivity);
                storageLinearLayout.setOrientation(LinearLayout.VERTICAL);
                // A plain ColorDrawable has no intrinsic size, so these overrides give the divider
                // one; in a vertical layout the height is the line thickness.
                storageLinearLayout.setDividerDrawable(new ColorDrawable(0xFFCCCCCC) {
                    @Override
                    public int getIntrinsicHeight() {
                        return Math.round(density);
                    }

                    @Override
                    public int getIntrinsicWidth() {
                        return storageLinearLayout.getMeasuredWidth();
                    }
                });
                // SHOW_DIVIDER_END draws a single line after the last row, closing the section.
                storageLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_END);
                linearLayout.addView(storageLinearLayout);

                final SettingsSwitchRow storageSwitchRow = new SettingsSwitchRow(coreActivity);
                storageSwitchRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                storageSwitchRow.setName(getString(AppResources.StringRes.settings_storage_option_use_external_storage));
                // Until the key has been written, the configuration's default is shown, so a fresh
                // install reflects the configured choice.
                storageSwitchRow.setSwitchChecked(preferences.getBoolean("SP_USE_EXTERNAL_STORAGE", config.useExternalStorageByDefault()));
                storageSwitchRow.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // apply() saves in the background; the session setting is updated right
                        // after so the session follows the switch as well as the stored value.
                        preferences.edit().putBoolean("SP_USE_EXTERNAL_STORAGE", isChecked).apply();
                        downloadSettings.setUseExternalStorage(isChecked);
                    }
                });
                storageLinearLayout.addView(storageSwitchRow);
            }

            // Offline mode section, built the same way as storage; its stored value defaults to
            // false.
            if (config.isOfflineModeSettingEnabled()) {
                TextView storageTitleTextView = new TextView(coreActivity);
                storageTitleTextView.setTextSize(config.getHeaderTextSize());
                storageTitleTextView.setTextColor(config.getHeaderTextColor());
                storageTitleTextView.setTypeface(config.getHeaderTypeface(coreActivity));
                storageTitleTextView.setText(AppResources.StringRes.settings_offline_mode_title);
                storageTitleTextView.setPadding(padding, padding, 0, 0);
                linearLayout.addView(storageTitleTextView);

                final LinearLayout offlineModeLinearLayout = new LinearLayout(coreActivity);
                offlineModeLinearLayout.setOrientation(LinearLayout.VERTICAL);
                offlineModeLinearLayout.setDividerDrawable(new ColorDrawable(0xFFCCCCCC) {
                    @Override
                    public int getIntrinsicHeight() {
                        return Math.round(density);
                    }

                    @Override
                    public int getIntrinsicWidth() {
                        return offlineModeLinearLayout.getMeasuredWidth();
                    }
                });
                offlineModeLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_END);
                linearLayout.addView(offlineModeLinearLayout);

                final SettingsSwitchRow storageSwitchRow = new SettingsSwitchRow(coreActivity);
                storageSwitchRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                storageSwitchRow.setName(getString(AppResources.StringRes.settings_cell_offline_mode_title));
                storageSwitchRow.setSwitchChecked(PreferenceManager.getDefaultSharedPreferences(coreActivity).getBoolean("SP_OFFLINE_MODE_ENABLED", false));
                storageSwitchRow.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes the flag and copies it into the session settings, as the storage
                        // switch does.
                        PreferenceManager.getDefaultSharedPreferences(coreActivity).edit().putBoolean("SP_OFFLINE_MODE_ENABLED", isChecked).apply();
                        downloadSettings.setOfflineMode(isChecked);
                    }
                });
                offlineModeLinearLayout.addView(storageSwitchRow);
            }

            // Only the header depends on this flag; the download container below is added even
            // when none of the download rows qualify.
            if (config.isDownloadLabelShown()) {
				TextView downloadTitleTextView = new TextView(coreActivity);
				downloadTitleTextView.setTextSize(config.getHeaderTextSize());
				downloadTitleTextView.setTextColor(config.getHeaderTextColor());
				downloadTitleTextView.setTypeface(config.getHeaderTypeface(coreActivity));
				downloadTitleTextView.setText(AppResources.StringRes.settings_label_download);
				downloadTitleTextView.setPadding(padding, padding, 0, 0);
				linearLayout.addView(downloadTitleTextView);
			}

			final LinearLayout downloadLinearLayout = new LinearLayout(coreActivity);
			downloadLinearLayout.setOrientation(LinearLayout.VERTICAL);
			downloadLinearLayout.setDividerDrawable(new ColorDrawable(0xFFCCCCCC) {
				@Override
				public int getIntrinsicHeight() {
					return Math.round(density);
				}

				@Override
				public int getIntrinsicWidth() {
					return downloadLinearLayout.getMeasuredWidth();
				}
			});
			downloadLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_END);
			linearLayout.addView(downloadLinearLayout);

			// Wi-Fi-only switch: stored under WIFI_ONLY with a default of false, and copied into
			// the session settings on change.
			if (config.isWifiOnlySettingEnabled()) {
				SettingsSwitchRow switchRow = new SettingsSwitchRow(coreActivity);
				switchRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				switchRow.setName(getString(AppResources.StringRes.settings_cell_download_wifionly_title));
				switchRow.setSwitchChecked(Preferences.readBoolean(appClient, "WIFI_ONLY", false));
				switchRow.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Preferences.writeBoolean(coreActivity, "WIFI_ONLY", isChecked);
                        downloadSettings.setWifiOnly(isChecked);
					}
				});
				downloadLinearLayout.addView(switchRow);
			}

			// The single global auto-download switch appears only when notifications are off; with
			// notifications on, the per-title list further down is built instead, so at most one
			// of the two forms appears.
			if (config.isAutoDownloadEnabled() && !config.isNotificationsEnabled()) {
				SettingsSwitchRow switchRow = new SettingsSwitchRow(coreActivity);
				switchRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				switchRow.setName(getString(AppResources.StringRes.settings_cell_download_automatically_title));
				switchRow.setSwitchChecked(Preferences.readBoolean(appClient, "AUTO_DOWNLOAD_TITLE", false));
				switchRow.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only the stored flag changes here; no session setting is touched.
						Preferences.writeBoolean(coreActivity, "AUTO_DOWNLOAD_TITLE", isChecked);
					}
				});
				downloadLinearLayout.addView(switchRow);
			}

			// Independent of both auto-download forms; it depends only on its own configuration
			// flag.
			if (config.isAutoDownloadAddinsSettingEnabled()) {
				SettingsSwitchRow switchRow = new SettingsSwitchRow(coreActivity);
				switchRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				switchRow.setName(getString(AppResources.StringRes.settings_cell_download_automatically_addins_title));
				switchRow.setSwitchChecked(Preferences.readBoolean(appClient, "AUTO_DOWNLOAD_ADDINS_TITLE", false));
				switchRow.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Preferences.writeBoolean(coreActivity, "AUTO_DOWNLOAD_ADDINS_TITLE", isChecked);
					}
				});
				downloadLinearLayout.addView(switchRow);
			}

			// Per-title auto download: a header, an optional subtitle, then one switch for each
			// catalog title in name order.
			if (config.isAutoDownloadEnabled() && config.isNotificationsEnabled()) {
				// Catalog titles sorted by name
				RealmResults<KCTitle> titles = NetworkUtils.getRealm().where(KCTitle.class)
						.equalTo("inCatalog", true)
						.findAll()
						.sort("name");

				TextView textView = new TextView(coreActivity);
				textView.setTextSize(config.getHeaderTextSize());
				textView.setTextColor(config.getHeaderTextColor());
				textView.setTypeface(config.getHeaderTypeface(coreActivity));
				// The header text comes from the configuration rather than from a string resource.
				textView.setText(config.getDownloadAutomaticallyTitle(coreActivity));
				textView.setPadding(padding, padding, 0, 0);
				linearLayout.addView(textView);

				// The subtitle is added only when the configuration returns one; a null result
				// leaves just the header.
				if (config.getAutoDownloadSubtitle(coreActivity) != null) {
					TextView autoDownloadSubtitleTextView = new TextView(coreActivity);
					autoDownloadSubtitleTextView.setTextSize(config.getSubtitleTextSize());
					autoDownloadSubtitleTextView.setTextColor(config.getSubtitleColor());
					autoDownloadSubtitleTextView.setTypeface(config.getSubtitleFont(coreActivity));
					autoDownloadSubtitleTextView.setText(config.getAutoDownloadSubtitle(coreActivity));
					autoDownloadSubtitleTextView.setPadding(padding, padding, 0, 0);
					linearLayout.addView(autoDownloadSubtitleTextView);
				}

				final LinearLayout autoDownloadLinearLayout = new LinearLayout(coreActivity);
				autoDownloadLinearLayout.setOrientation(LinearLayout.VERTICAL);
				// SHOW_DIVIDER_MIDDLE draws lines only between titles, so a single title gets no
				// line and an empty catalog adds an empty layout.
				autoDownloadLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
				autoDownloadLinearLayout.setDividerDrawable(new ColorDrawable(0xFFCCCCCC) {
					@Override
					public int getIntrinsicWidth() {
						return autoDownloadLinearLayout.getMeasuredWidth();
					}

					@Override
					public int getIntrinsicHeight() {
						return Math.round(density);
					}
				});

				// Each switch is keyed by the title's mid: a mid of 42 gives the preference key
				// auto_download_title_42, and the null locale applies no localization to the key.
				for (final KCTitle title : titles) {
					SettingsSwitchRow switchRow = new SettingsSwitchRow(coreActivity);
					switchRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					switchRow.setName(title.getName());
					switchRow.setSwitchChecked(Preferences.readBoolean(appClient,
							String.format((Locale) null, "%s%s",
									"auto_download_title_", title.getMid()),
							false
					));
					// The stored state is applied before the listener is attached, as in the other
					// rows, so building the row sends no change.
					switchRow.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// The activity is checked again when the switch changes, because the
							// fragment may have been detached since the row was built; the event
							// is only sent while attached.
							if (coreActivity != null) {
								Map<String, Object> eventData = new HashMap<>(1);
								// The whole title object travels in the event under the key title,
								// and the event type tells add from remove.
								eventData.put("title", title);
								SettingsFragment.this.coreActivity.getEventSubject().onNext(new AppEvent(
										isChecked ? AppEventType.SETTINGS_ADD_AUTODOWNLOAD_TITLE
												: AppEventType.SETTINGS_REMOVE_AUTODOWNLOAD_TITLE,
										eventData
								));
							}

							// Written after the event is posted, under the same key as the read
							// above, so the next build of this screen shows the new state.
							Preferences.writeBoolean(coreActivity,
									String.format((Locale) null, "%s%s",
											"auto_download_title_", title.getMid()),
									isChecked
							);
						}
					});
					autoDownloadLinearLayout.addView(switchRow);
				}

				// Added after the loop, so the header and optional subtitle sit above the list.
				linearLayout.addView(autoDownloadLinearLayout);
			}

			// The scroll view is the root, with the card and all sections below it.
			view = scrollView;
		}

		return view;
	}

	@Override
	public void onStart() {
		// Runs on every start, including a return from the background, so subscribers get one
		// event each time settings come to the front.
		super.onStart();
		if (coreActivity != null) {
			coreActivity.getEventSubject().onNext(new AppEvent(AppEventType.CORE_PRESENT_SETTINGS, null));
		}
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(AppResources.StringRes.settings_title);
	}
}
