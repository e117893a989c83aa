/*
 * Shows the news page in a web view: once the view exists it loads the news URL from the app
 * configuration, and it takes the screen title from a string resource.
 */
package com.evdarix.mlks.module.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.module.base.WebFragment;

public final class NewsFragment extends WebFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no attached activity nothing is loaded, and the page stays empty.
        if (coreActivity != null) {
            loadUrl(coreActivity.getConfig().getNewsUrl());
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.ks_news_title);
    }
}
