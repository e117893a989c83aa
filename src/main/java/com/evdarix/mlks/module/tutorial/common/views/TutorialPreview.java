/*
 * Stacks an image at its natural size and small markers in a FrameLayout; each marker is
 * positioned by fractional coordinates, recomputed on every layout so it follows the image's
 * actual size. hint builds the numbered badge that TutorialItemView also uses, and placeHint and
 * placeGesture both go through place.
 */
package com.evdarix.mlks.module.tutorial.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * The picture of a tutorial page, with numbered hints and gestures placed on it at fractions of
 * its size.
 */
public class TutorialPreview extends FrameLayout {

    /**
     * Read once from the config so every badge placed later shares the same color.
     */
    private final int tint;

    public TutorialPreview(BaseKioskActivity activity, int previewResId) {
        super(activity);
        tint = activity.getConfig().getMainTintColor(activity);
        ImageView image = new ImageView(activity);
        image.setImageResource(previewResId);
        image.setAdjustViewBounds(true);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** A round numbered badge. */
    static TextView hint(Context context, int number, int color) {
        TextView hint = new TextView(context);
        hint.setText(String.valueOf(number));
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        hint.setBackground(background);
        return hint;
    }

    public void placeHint(int number, float x, float y) {
        place(hint(getContext(), number, tint), x, y);
    }

    public void placeGesture(int drawableRes, float x, float y) {
        ImageView gesture = new ImageView(getContext());
        gesture.setImageResource(drawableRes);
        place(gesture, x, y);
    }

    /** Places a 28dp marker at fractions of the preview, once it is laid out. */
    private void place(final View marker, final float x, final float y) {
        final int size = Math.round(28 * getResources().getDisplayMetrics().density);
        addView(marker, new LayoutParams(size, size));
        // The frame's size is unknown until layout and may change with it; the listener is never
        // removed, so each marker keeps following later layouts.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Centres the marker on the point: x 0.5 in a 400px-wide preview with a 56px
                // marker gives 200 - 28 = 172.
                marker.setX(x * (right - left) - size / 2f);
                marker.setY(y * (bottom - top) - size / 2f);
            }
        });
    }
}
