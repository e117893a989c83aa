/*
 * Loads the configured terms-of-use URL into the inherited web view once the view exists, and
 * takes the screen title from a string resource.
 */
package com.evdarix.mlks.module.terms;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.module.base.WebFragment;

/**
 * Shows the terms of use page of the app's configuration.
 */
public class TermsFragment extends WebFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Without coreActivity there is no config to read the URL from, so the page stays empty.
      if (coreActivity != null) {
        loadUrl(coreActivity.getConfig().getTermsOfUseUrl());
      }
    }

    @Override
    public String getTitle(Context context) {
      return context.getString(AppResources.StringRes.ks_terms_of_use_title);
    }
}
