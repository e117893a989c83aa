/*
 * Builds an outlined chip label in code. The padding, text size, typeface and a single tint color
 * come from the activity's AppConfig. The tint is used for both the border and the text.
 */
package com.evdarix.mlks.core.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

import java.util.Arrays;

@SuppressLint("ViewConstructor")
public class ChipTextView extends TextView {

    public ChipTextView(BaseKioskActivity activity) {
        super(activity);

        AppConfig config = activity.getConfig();

        final float density = activity.getResources().getDisplayMetrics().density;

        // Vertical padding is half the lateral padding, rounded. For example, a double spacing of
        // 16 gives 8 at the top and bottom and 16 at the sides.
        final int verticalPadding = Math.round(config.getDoubleSpacing(activity) / 2f);
        final int lateralPadding = config.getDoubleSpacing(activity);
        final Context applicationContext = activity.getApplicationContext();

        // RoundRectShape takes eight radii, an x and a y value for each of the four corners. Here
        // every corner is 3dp.
        float[] cornerRadii = new float[8];
        Arrays.fill(cornerRadii, 3f * density);

        float[] insetRadii = new float[8];
        Arrays.fill(insetRadii, density);

        float inset = 1.5f * density;

        // Because of the inset rectangle and the inner radii, the shape draws as a ring and not a
        // filled box. The result is a 1.5dp border with 3dp outer corners and 1dp inner corners,
        // with a transparent interior.
        RoundRectShape backgroundShape = new RoundRectShape(cornerRadii, new RectF(inset, inset, inset, inset), insetRadii);
        PaintDrawable backgroundDrawable = new PaintDrawable(config.getIconTint(applicationContext));
        backgroundDrawable.setShape(backgroundShape);

        setBackground(backgroundDrawable);
        setTextColor(config.getIconTint(applicationContext));
        setTextSize(config.getIconTextSize());
        setTypeface(config.getLightTypeface(activity));
        setGravity(Gravity.CENTER);
        // Long text wraps to at most two lines and then ends with an ellipsis.
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
        setPadding(lateralPadding, verticalPadding, lateralPadding, verticalPadding);
    }

}
