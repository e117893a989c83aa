/*
 * Covers its whole area with a half-transparent colored layer drawn over a tinted indeterminate
 * spinner that sits in the middle. Both colors come from the activity's AppConfig. onMeasure
 * centers the spinner each time the view is measured, and setOverlayAlpha changes how strongly the
 * layer shows.
 */
package com.evdarix.mlks.core.ui.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * Loading overlay.
 */
@SuppressLint("ViewConstructor")
public final class LoadingOverlay extends FrameLayout {

    private final FrameLayout overlay;
    private final ProgressBar progressBar;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    public LoadingOverlay(final BaseKioskActivity activity) {
        super(activity);

        final AppConfig config = activity.getConfig();
        final Context context = activity.getApplicationContext();

        progressBar = new ProgressBar(activity);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        progressBar.setIndeterminate(true);

        Drawable.ConstantState constantState = progressBar.getIndeterminateDrawable().getConstantState();
        if (constantState != null) {
            // The drawable is copied from its constant state and mutated, so the color filter
            // changes this spinner only and not other drawables that share that state. Without a
            // constant state the spinner keeps its default color.
            Drawable drawable = constantState.newDrawable().mutate();
            drawable.setColorFilter(config.getMainTintColor(context), PorterDuff.Mode.SRC_IN);
            progressBar.setIndeterminateDrawable(drawable);
        }

        addView(progressBar);

        // Added after the progress bar, so it draws on top of it; with no explicit layout params,
        // FrameLayout gives it match-parent size.
        overlay = new FrameLayout(activity);
        overlay.setAlpha(0.5f);
        overlay.setBackgroundColor(config.getLightTextColor());

        addView(overlay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Unspecified specs give the spinner its natural size; a 96-pixel spinner in a width of
        // 1080 gets x = 492.
        progressBar.measure(0, 0);
        progressBar.setX((width - progressBar.getMeasuredWidth()) / 2);
        progressBar.setY((height - progressBar.getMeasuredHeight()) / 2);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set overlay alpha setting.
     *
     * @param alpha The alpha.
     */
    public void setOverlayAlpha(float alpha) {
        // Replaces the 0.5 alpha set in the constructor.
        overlay.setAlpha(alpha);
    }

}
