/*
 * A grid cell showing an issue's cover above its medium date. The cover sits on a light grey
 * background inside padding of the border width, so the grey shows as a frame. setIssue binds an
 * issue and starts the cover load, and release cancels it before reuse. The holder reaches the
 * cell whether it is bare or wrapped in a selectable view.
 */
package com.evdarix.mlks.core.ui.issue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.common.DateFormatter;
import com.evdarix.mlks.core.ui.selectable.SelectableItemView;

/**
 * An issue in a grid: its cover, framed by a border, above its date.
 */
public class IssueView extends LinearLayout {

    private final ImageView imageView;
    private final TextView dateView;
    private KCIssue issue;

    public IssueView(BaseKioskActivity activity) {
        // The default border is one density-independent pixel rounded to whole pixels, e.g.
        // density 2.75 gives 3 px.
        this(activity, Math.round(activity.getResources().getDisplayMetrics().density));
    }

    /**
     * @param border The width of the cover's border, in pixels
     */
    public IssueView(BaseKioskActivity activity, int border) {
        super(activity);
        AppConfig config = activity.getConfig();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int spacing = config.getDefaultSpacing(activity);
        setPadding(spacing, spacing, spacing, spacing);
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The grey shows through the padding as the border and fills the space while the cover
        // loads.
        imageView.setBackgroundColor(Color.LTGRAY);
        // Height 0 with weight 1 gives the cover all the height left after the date.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        dateView = new TextView(activity);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextColor(config.getPrimaryTextColor());
        addView(dateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBorder(border);
    }

    public void setBorder(int border) {
        // The border is the image's padding, so changing it shrinks or grows the drawn cover.
        imageView.setPadding(border, border, border, border);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public KCIssue getIssue() {
        return issue;
    }

    public void setIssue(KCIssue issue) {
        this.issue = issue;
        // A null date shows as empty text.
        dateView.setText(DateFormatter.getInstance().format(issue.getDate()));
        Glide.with(getContext()).load(KCIssue.cover(issue)).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /** Drops the cover's load, when the view is recycled or cleared. */
    public void release() {
        // Cancels a pending cover load so a reused cell never shows the earlier issue's cover.
        Glide.clear(imageView);
        issue = null;
    }

    /**
     * Holds an issue view, or a selectable view around one.
     */
    public static class IssueViewHolder extends RecyclerView.ViewHolder {

        public IssueViewHolder(View view) {
            super(view);
        }

        public SelectableItemView getSelectableView() {
            // Null when the cell is not wrapped for selection.
            return itemView instanceof SelectableItemView ? (SelectableItemView) itemView : null;
        }

        public IssueView getIssueView() {
            // Unwraps the selectable view's content; the cast holds only when that content is an
            // IssueView.
            return itemView instanceof SelectableItemView
                    ? (IssueView) ((SelectableItemView) itemView).getContentView() : (IssueView) itemView;
        }
    }
}
