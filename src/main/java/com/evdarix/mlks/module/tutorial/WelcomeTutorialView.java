/*
 * Shows the welcome title and a subtitle with the kiosk title formatted in, both inside a
 * FrameLayout. onMeasure gives both texts one column width and places them with setX/setY, so the
 * title ends at the vertical middle and the subtitle starts there. On a tablet or non-landscape
 * screen the column is half the width and centred horizontally. Otherwise it spans the width less
 * two double spacings and starts one double spacing from the left.
 */
package com.evdarix.mlks.module.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdarix.mlks.AppResources.StringRes;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class WelcomeTutorialView
    extends FrameLayout
{
    private final AppConfig config;
    private final TextView title;
    private final TextView subtitle;

    public WelcomeTutorialView(BaseKioskActivity activity)
    {
        super(activity);

        this.config = activity.getConfig();

        this.title = new TextView(activity);
        this.title.setText(StringRes.tutorial_welcome_title);
        this.title.setTextColor(this.config.getDrawerBackground());
        this.title.setTypeface(this.config.getPrimaryTypeface(activity), Typeface.BOLD);
        this.title.setTextSize(30);
        this.title.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(this.title);

        this.subtitle = new TextView(activity);
        // A null Locale makes String.format apply no localization while inserting the kiosk title.
        this.subtitle.setText(String.format((Locale) null, activity.getString(StringRes.tutorial_welcome_subtitle), this.config.getKioskTitle(activity)));
        this.subtitle.setTextColor(this.config.getDrawerBackground());
        this.subtitle.setTypeface(this.config.getMediumTypeface(activity));
        this.subtitle.setTextSize(this.config.getSubtitleTextSize());
        this.subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(this.subtitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Context context = this.getContext();
        final boolean isMobilePortrait = DeviceUtils.isTablet(context) || !DeviceUtils.isLandscape(context);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080 gives a 540 px column when portrait; landscape with doubleSpacing 32
        // gives 1016 px. width / 2 is integer division, so Math.round has no fraction left to
        // round.
        int measuredWidth = MeasureSpec.makeMeasureSpec(isMobilePortrait ? Math.round(width / 2) : (width - config.getDoubleSpacing(context) * 2), MeasureSpec.EXACTLY);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        this.title.measure(measuredWidth, MeasureSpec.UNSPECIFIED);
        // The fixed params make FrameLayout's super.onMeasure measure each text again at this same
        // size, keeping the positions below valid.
        this.title.getLayoutParams().width = this.title.getMeasuredWidth();
        this.title.getLayoutParams().height = this.title.getMeasuredHeight();

        this.subtitle.measure(measuredWidth, MeasureSpec.UNSPECIFIED);
        this.subtitle.getLayoutParams().width = this.subtitle.getMeasuredWidth();
        this.subtitle.getLayoutParams().height = this.subtitle.getMeasuredHeight();

        // Because the column width is exact, portrait x is (1080 − 540) / 2 = 270 for both texts.
        this.title.setX(isMobilePortrait ? ((width - this.title.getMeasuredWidth()) / 2) : this.config.getDoubleSpacing(context));
        // With height 1600 the title's bottom edge and the subtitle's top edge both sit at y 800.
        this.title.setY(Math.round(height / 2) - this.title.getMeasuredHeight());
        this.subtitle.setX(isMobilePortrait ? ((width - this.subtitle.getMeasuredWidth()) / 2) : this.config.getDoubleSpacing(context));
        this.subtitle.setY(Math.round(height / 2));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
