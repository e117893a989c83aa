/*
 * Stacks a label above a value in a vertical LinearLayout, with both TextViews created and styled
 * from the activity's AppConfig. The label uses the primary text style, and the value uses a
 * smaller, secondary style and is slightly faded. Callers fill the views through the setLabel and
 * setText overloads. The label can be centered to match the value.
 */
package com.evdarix.mlks.core.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

@SuppressLint("ViewConstructor")
public final class LabeledValueView extends LinearLayout {

    private final TextView labelView;
    private final TextView valueView;

    public LabeledValueView(BaseKioskActivity activity) {
        super(activity);

        final AppConfig config = activity.getConfig();

        setOrientation(VERTICAL);
        // An invisible divider is drawn only between the two children, so its intrinsic height
        // becomes a gap of about 1dp. Math.round means a density of 1.5 gives a 2px gap and a
        // density of 2 gives 2px.
        setDividerDrawable(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicHeight() {
                return Math.round(activity.getResources().getDisplayMetrics().density);
            }
        });
        setShowDividers(SHOW_DIVIDER_MIDDLE);

        // Plain LinearLayout params are attached here because setLabelCentered later casts the
        // label's params to that type.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelView = new TextView(activity);
        labelView.setTextSize(config.getTextSize());
        labelView.setTextColor(config.getPrimaryTextColor());
        labelView.setTypeface(config.getMediumTypeface(activity));
        labelView.setLayoutParams(labelParams);
        addView(labelView);

        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The value is always centered horizontally. The label starts with no gravity until
        // setLabelCentered(true) is called.
        valueParams.gravity = Gravity.CENTER_HORIZONTAL;
        valueView = new TextView(activity);
        valueView.setTextSize(config.getSmallTextSize());
        valueView.setTextColor(config.getSecondaryTextColor());
        valueView.setTypeface(config.getSecondaryTypeface(activity));
        // An alpha of 0.8 fades the value on top of its secondary color.
        valueView.setAlpha(0.8f);
        valueView.setLayoutParams(valueParams);
        addView(valueView);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    /**
     * These int overloads take a string resource id, not literal text.
     */
    public void setLabel(int stringRes) {
        labelView.setText(stringRes);
    }

    public void setText(String text) {
        valueView.setText(text);
    }

    public void setText(int stringRes) {
        valueView.setText(stringRes);
    }

    /**
     * Changes the gravity field on the label's existing params object, so the new alignment
     * depends on a later layout pass picking it up.
     */
    public void setLabelCentered(boolean centered) {
        ((LinearLayout.LayoutParams) labelView.getLayoutParams()).gravity = centered ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY;
    }
}
