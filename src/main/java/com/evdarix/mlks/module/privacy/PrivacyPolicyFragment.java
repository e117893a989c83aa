/*
 * Shows the privacy policy page in a web view: after the view is created it loads the policy URL
 * from the app configuration, and it takes its title from a string resource.
 */
package com.evdarix.mlks.module.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.module.base.WebFragment;

public final class PrivacyPolicyFragment extends WebFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an attached activity no URL is loaded.
        if (coreActivity != null) {
            loadUrl(coreActivity.getConfig().getPrivacyPolicyUrl());
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.ks_privacy_policy_title);
    }
}
