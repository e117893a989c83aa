/*
 * Builds a filled tag label in code. It has a rounded background in the config's icon tint and
 * text in the config's icon color, so the text stands on a solid fill and not inside an outline.
 */
package com.evdarix.mlks.core.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

@SuppressLint("ViewConstructor")
public final class TagTextView extends TextView {

    public TagTextView(BaseKioskActivity activity) {
        super(activity);

        Context applicationContext = activity.getApplicationContext();
        AppConfig config = activity.getConfig();
        // This uses the same padding rule as the chip: half of double spacing vertically and the
        // full double spacing at the sides.
        int verticalPadding = Math.round(config.getDoubleSpacing(activity) / 2f);
        int lateralPadding = config.getDoubleSpacing(activity);

        PaintDrawable backgroundDrawable = new PaintDrawable(config.getIconTint(applicationContext));
        // A 3dp corner radius rounds the solid fill.
        backgroundDrawable.setCornerRadius(3f * getResources().getDisplayMetrics().density);

        setBackground(backgroundDrawable);
        setTextSize(config.getIconTextSize());
        setTypeface(config.getLightTypeface(activity));
        setTextColor(config.getIconColor());
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setPadding(lateralPadding, verticalPadding, lateralPadding, verticalPadding);
    }
}
