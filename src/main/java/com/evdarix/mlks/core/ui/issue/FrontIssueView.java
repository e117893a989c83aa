/*
 * The first, larger cell of a title's issue list: the newest issue's large cover, its date and,
 * when the title has two or more catalog versions, the current version's name. Tapping the name
 * opens a picker over those versions sorted by position, and the picked version goes to the
 * selection listener. setIssue fills the cell for an issue, and recycle cancels the cover load
 * before the view is reused.
 */
package com.evdarix.mlks.core.ui.issue;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.kiosk.title.views.VersionPickerDialog;

import io.realm.RealmResults;

/**
 * The head of a title's issues: the newest issue's large cover, its date, and the version shown,
 * which opens the version picker when the title has several.
 */
public class FrontIssueView extends LinearLayout {

    public interface OnSelectVersionListener {
        void onVersionSelected(KCVersion version);
    }

    private final AppConfig config;
    private final ImageView coverView;
    private final TextView dateView;
    private final TextView versionView;
    private KCIssue issue;
    private OnSelectVersionListener onSelectVersionListener;

    public FrontIssueView(BaseKioskActivity activity) {
        super(activity);
        config = activity.getConfig();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The double spacing pads the cell and half of it sits above the version name.
        int spacing = config.getDoubleSpacing(activity);
        setPadding(spacing, spacing, spacing, spacing);
        coverView = new ImageView(activity);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The cover takes the full width with a fixed height from the configuration, so cells keep
        // one size while covers load.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, config.getIssueCoverHeight(activity)));
        dateView = new TextView(activity);
        dateView.setTextColor(config.getPrimaryTextColor());
        addView(dateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        versionView = new TextView(activity);
        versionView.setTextColor(config.getIconColor());
        versionView.setPadding(0, spacing / 2, 0, 0);
        // The down arrow at the end of the name marks it as a drop-down.
        versionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_keyboard_arrow_down_black_24dp, 0);
        addView(versionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public KCIssue getIssue() {
        return issue;
    }

    public void setIssue(KCIssue issue) {
        this.issue = issue;
        dateView.setText(config.getIssueDateText(issue));
        // dontAnimate keeps a rebind from fading the cover in again; caching all sizes on disk
        // lets the cover show offline.
        Glide.with(getContext()).load(KCIssue.coverLarge(issue)).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(coverView);
        final KCVersion version = issue.getParentVersion();
        // The title's versions that are in the catalog, in position order; null when the issue has
        // no version or the version no title.
        final RealmResults<KCVersion> versions = version == null || version.getParentTitle() == null ? null
                : NetworkUtils.getRealm().where(KCVersion.class)
                        .equalTo("parentTitle.objectId", version.getParentTitle().getObjectId())
                        .equalTo("inCatalog", true).findAllSorted("position");
        // With fewer than two versions there is nothing to pick, so the name is hidden.
        if (versions == null || versions.size() < 2) {
            versionView.setVisibility(GONE);
            return;
        }
        versionView.setVisibility(VISIBLE);
        // version is non-null here, since versions is only queried when version is non-null.
        versionView.setText(version.getName());
        versionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after setIssue still
                // gets the choice.
                VersionPickerDialog.show(getContext(), versions, new VersionPickerDialog.OnVersionSelectedListener() {
                    @Override
                    public void onVersionSelected(KCVersion selected) {
                        if (onSelectVersionListener != null) {
                            onSelectVersionListener.onVersionSelected(selected);
                        }
                    }
                });
            }
        });
    }

    public void setOnSelectVersionListener(OnSelectVersionListener listener) {
        this.onSelectVersionListener = listener;
    }

    /** Drops the cover's load when the view is recycled. */
    public void recycle() {
        // Cancels a pending cover load so a reused view never shows the earlier issue's cover.
        Glide.clear(coverView);
        issue = null;
    }

    public static class FrontIssueViewHolder extends RecyclerView.ViewHolder {

        public FrontIssueViewHolder(FrontIssueView view) {
            super(view);
        }

        public FrontIssueView getRootView() {
            // Safe to cast only because the constructor accepts a FrontIssueView.
            return (FrontIssueView) itemView;
        }
    }
}
