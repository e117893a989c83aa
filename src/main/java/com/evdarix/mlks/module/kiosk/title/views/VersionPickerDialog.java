/*
 * Shows a list dialog of version names and reports the chosen version to the listener, if one is
 * given; cancelling reports nothing.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.mlks.AppResources;

import io.realm.RealmResults;

import java.util.ArrayList;

public class VersionPickerDialog {
	public static void show(Context ctx, RealmResults<KCVersion> versions, OnVersionSelectedListener listener) {
		// Titles keep the order of the results, so the clicked index maps straight back through
		// versions.get.
		ArrayList<String> versionTitles = new ArrayList<>();
		for (KCVersion v : versions) {
			versionTitles.add(v.getName());
		}

		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(ctx.getString(AppResources.StringRes.ks_kiosk_version_picker_title))
			.setItems(versionTitles.toArray(new CharSequence[versionTitles.size()]), (dialogInterface, which) -> {
				if (listener != null) {
					listener.onVersionSelected(versions.get(which));
				}
			})
			.setNegativeButton(ctx.getString(AppResources.StringRes.ks_kiosk_version_picker_cancel), null)
			.show();

		// The button exists only once show has run, so its colour is set afterwards.
		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setTextColor(ContextCompat.getColor(ctx, AppResources.ColorRes.theme_primary));
	}

	public interface OnVersionSelectedListener {
		void onVersionSelected(KCVersion version);
	}
}
