/*
 * A vertical layout with a bold title TextView above a plain one, both in the config's primary
 * text colour and padded by default spacing on every side. setTitle and setText only update those
 * two views. ArticleViewHolder lets a RecyclerView adapter hold one and get it back typed.
 */
package com.evdarix.mlks.module.kiosk.issue.view.item;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * An article of an issue's summary: its title above its abstract.
 */
public class ArticleView extends LinearLayout {

    private final TextView titleView;
    private final TextView textView;

    public ArticleView(BaseKioskActivity activity) {
        super(activity);
        AppConfig config = activity.getConfig();
        setOrientation(VERTICAL);
        int spacing = config.getDefaultSpacing(activity);
        setPadding(spacing, spacing, spacing, spacing);
        titleView = new TextView(activity);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(config.getPrimaryTextColor());
        addView(titleView);
        textView = new TextView(activity);
        textView.setTextColor(config.getPrimaryTextColor());
        addView(textView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        public ArticleViewHolder(ArticleView view) {
            super(view);
        }

        public ArticleView getArticleView() {
            // The cast holds because the constructor only accepts an ArticleView as itemView.
            return (ArticleView) itemView;
        }
    }
}
