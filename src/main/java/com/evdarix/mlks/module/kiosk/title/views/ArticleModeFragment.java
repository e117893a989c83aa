/*
 * Shows the title's article mode as a full-size paged view whose pages come from the app config's
 * buildTitleViews, with header and footer turned off. The title text comes from a string resource.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.base.ToolbarFragment;
import com.evdarix.mlks.module.tutorial.PagedContentView;

import java.util.List;

public class ArticleModeFragment extends ToolbarFragment {

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a host activity the fragment has no content view, since both the pager and its
		// pages need that activity.
		if (coreActivity == null) return null;
		PagedContentView pagedContentView = new PagedContentView(coreActivity) {
			@Override
			public List<View> getPages(BaseKioskActivity coreActivity) {
				// Pages are built from the fragment's own activity config and are handed the
				// activity that the pager passes in.
				return ArticleModeFragment.this.coreActivity.getConfig().buildTitleViews(coreActivity);
			}

			@Override
			public boolean showsHeader() {
				return false;
			}

			@Override
			public boolean showsFooter() {
				return false;
			}
		};
		pagedContentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return pagedContentView;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(AppResources.StringRes.ks_kiosk_front_issue_view_detail_article_mode);
	}
}
