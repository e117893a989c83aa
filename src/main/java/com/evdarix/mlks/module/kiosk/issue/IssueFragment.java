/*
 * Hosts one issue's IssueCardView inside a ScrollView, finding the issue by its objectId.
 * newInstance writes the id into the arguments under the same key that onSaveInstanceState uses,
 * so onCreate reads it from either bundle in the same way, preferring saved state, and resolves it
 * with a Realm query. onCreateView builds the card only for a valid issue hosted by a
 * BaseKioskActivity, and onDestroyView releases the card's image loads. onStart sets the activity
 * title and may open the preview.
 */
package com.evdarix.mlks.module.kiosk.issue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.base.ModuleCallbacks;

public final class IssueFragment extends Fragment implements ModuleCallbacks {

    private static final String TAG = IssueFragment.class.getSimpleName();

    /**
     * A single key serves both the arguments bundle and the saved-state bundle.
     */
    private static final String SAVE_ISSUE_OBJECT_ID = "ISSUE_OBJECT_ID";

    /**
     * This is a live Realm object. It is null when no record matched and can become invalid, which
     * is why the later isValid checks exist.
     */
    private KCIssue issue;

    private ScrollView scrollView;
    private IssueCardView issueView;

    /**
     * Only the objectId is stored, not the object itself, so a recreated fragment re-queries the
     * issue from its arguments.
     */
    public static IssueFragment newInstance(KCIssue issue) {
        final IssueFragment fragment = new IssueFragment();
        Bundle args = new Bundle();
        args.putString(SAVE_ISSUE_OBJECT_ID, issue.getObjectId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore saved state
        String objectId = null;
        // Saved state takes precedence over the arguments; both bundles hold the id under the same
        // key.
        if (savedInstanceState != null) {
            objectId = savedInstanceState.getString(SAVE_ISSUE_OBJECT_ID);
        } else if (getArguments() != null) {
            objectId = getArguments().getString(SAVE_ISSUE_OBJECT_ID);
        }

        if (objectId != null) {
            // findFirst yields null when no issue has this id, leaving issue null for the checks
            // in onCreateView.
            issue = NetworkUtils.getRealm()
                    .where(KCIssue.class).equalTo("objectId", objectId).findFirst();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FragmentActivity activity = getActivity();
        // Without a valid issue or a BaseKioskActivity host, an empty ScrollView is returned and
        // only a warning is logged.
        if (issue != null && issue.isValid() && activity instanceof BaseKioskActivity) {
            issueView = new com.evdarix.mlks.module.kiosk.issue.IssueCardView(
                    (BaseKioskActivity) activity, issue);
            issueView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.addView(issueView);
        } else {
            Logger.warn(TAG, "mIssue is null");
        }

        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear issue view.
        if (issueView != null) {
            // issueView is set only when the card was built, which is why the null check is
            // needed.
            issueView.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set activity title
        FragmentActivity activity = getActivity();
        // The title falls back to "Issue" whenever the chain from version to title is incomplete.
        activity.setTitle(getTitle(getContext()));

        // On tablet with preview enabled, open the preview
        if (activity instanceof BaseKioskActivity) {
            AppConfig config = ((BaseKioskActivity) activity).getConfig();
            // The preview opens only on a tablet with preview enabled in config, and it needs the
            // scroll view created in onCreateView.
            if (config.isPreviewEnabled() && DeviceUtils.isTablet(getContext()) && scrollView != null) {
                DeviceUtils.openPreview(scrollView, config);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Store saved state
        if (issue != null && issue.isValid()) {
            // Nothing is stored for a null or invalid issue, so on recreation onCreate falls back
            // to the id in the arguments.
            savedInstanceState.putString(SAVE_ISSUE_OBJECT_ID, issue.getObjectId());
        }
    }

    @Override
    public String getTitle(Context context) {
        return issue != null && issue.getParentVersion() != null
                && issue.getParentVersion().getParentTitle() != null ?
                issue.getParentVersion().getParentTitle().getName() : "Issue";
    }
}
