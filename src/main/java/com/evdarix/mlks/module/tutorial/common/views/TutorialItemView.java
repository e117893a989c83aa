/*
 * Lays out one TutorialItem as a horizontal row: a 28dp leading marker, either the item's drawable
 * or a round badge from TutorialPreview.hint in the main tint color, then a text that takes the
 * remaining width.
 */
package com.evdarix.mlks.module.tutorial.common.views;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * One line of a tutorial page: its gesture icon or numbered hint, then its text.
 */
public class TutorialItemView extends LinearLayout {

    public TutorialItemView(BaseKioskActivity activity, TutorialItem item) {
        super(activity);
        AppConfig config = activity.getConfig();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int spacing = config.getDefaultSpacing(activity);
        // Half the default spacing above and below, so two stacked rows end up one full spacing
        // apart.
        setPadding(0, spacing / 2, 0, spacing / 2);
        // 28dp in pixels, the same size TutorialPreview uses for its markers, so a line's badge
        // matches the one on the picture.
        int size = Math.round(28 * getResources().getDisplayMetrics().density);
        if (item.isGesture()) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(item.getValue());
            addView(icon, new LayoutParams(size, size));
        } else {
            addView(TutorialPreview.hint(activity, item.getValue(), config.getMainTintColor(activity)), new LayoutParams(size, size));
        }
        TextView text = new TextView(activity);
        text.setText(item.getText());
        text.setTextColor(config.getPrimaryTextColor());
        text.setPadding(spacing, 0, 0, 0);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
