/*
 * A bold TextView in the main tint colour, padded from the config's spacings. RubricViewHolder
 * wraps it for a RecyclerView and returns it typed.
 */
package com.evdarix.mlks.module.kiosk.issue.view.item;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * A rubric heading of an issue's summary.
 */
public class RubricView extends TextView {

    public RubricView(BaseKioskActivity activity) {
        super(activity);
        AppConfig config = activity.getConfig();
        setTextColor(config.getMainTintColor(activity));
        setTypeface(Typeface.DEFAULT_BOLD);
        int spacing = config.getDefaultSpacing(activity);
        // Top padding is double spacing and bottom padding is half the default, by integer
        // division. For example, 16 gives a bottom of 8, and 15 gives 7.
        setPadding(spacing, config.getDoubleSpacing(activity), spacing, spacing / 2);
    }

    public static class RubricViewHolder extends RecyclerView.ViewHolder {

        public RubricViewHolder(RubricView view) {
            super(view);
        }

        public RubricView getRubricView() {
            return (RubricView) itemView;
        }
    }
}
