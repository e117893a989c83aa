/*
 * Shows a centred column with a title, a subtitle carrying the kiosk title, and a login button.
 * Tapping the button removes the activity's search view and then calls DeviceUtils.openAccount.
 * The constructor builds the column once. onMeasure sizes it to half the width on a tablet or
 * non-landscape screen, otherwise to the width less two double spacings, and centres it both ways
 * before LinearLayout finishes measuring.
 */
package com.evdarix.mlks.module.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarix.mlks.AppResources.StringRes;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.ui.widget.TagTextView;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class LoginTutorialView
    extends LinearLayout
{
    private final AppConfig config;
    /**
     * This is the only child of this layout. All visible parts live in it, so onMeasure can size
     * and centre them as one block.
     */
    private final LinearLayout container;

    public LoginTutorialView(final BaseKioskActivity activity)
    {
        super(activity);

        this.config = activity.getConfig();

        final float density = this.getResources().getDisplayMetrics().density;

        // Transparent spacer of 1 px by 20dp, e.g. 40 px at density 2. ColorDrawable has no
        // intrinsic size of its own, so without these overrides the middle dividers would add no
        // gap between title, subtitle and button.
        final ColorDrawable divider = new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicWidth()
            {
                return 1;
            }

            @Override
            public int getIntrinsicHeight()
            {
                return Math.round(20 * density);
            }
        };

        this.container = new LinearLayout(activity);
        this.container.setDividerDrawable(divider);
        this.container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.container);

        // Title and subtitle share this one params object; the button gets its own.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Title

        final TextView title = new TextView(activity);
        title.setTextSize(30);
        title.setTypeface(this.config.getPrimaryTypeface(activity), Typeface.BOLD);
        title.setTextColor(this.config.getDrawerBackground());
        title.setGravity(Gravity.CENTER);
        title.setText(StringRes.tutorial_action_title);
        title.setLayoutParams(params);
        this.container.addView(title);

        // Subtitle

        final TextView subtitle = new TextView(activity);
        subtitle.setTextSize(config.getSubtitleTextSize());
        subtitle.setTypeface(config.getMediumTypeface(activity));
        subtitle.setTextColor(config.getDrawerBackground());
        subtitle.setGravity(Gravity.CENTER);
        // A null Locale makes String.format apply no localization while inserting the kiosk title.
        subtitle.setText(String.format((Locale) null, activity.getString(StringRes.tutorial_action_subtitle_login), config.getKioskTitle(activity)));
        subtitle.setLayoutParams(params);
        this.container.addView(subtitle);

        // BUTTON Login

        final TagTextView button = new TagTextView(activity);
        button.setText(StringRes.tutorial_action_button_login);
        button.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                activity.removeSearchView();
                DeviceUtils.openAccount(activity, false);
            }
        });
        this.container.addView(button);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Context context = this.getContext();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        boolean portrait = DeviceUtils.isTablet(context) || !DeviceUtils.isLandscape(context);

        // Example: width 1080 gives a 540 px column when portrait; in landscape with doubleSpacing
        // 32 it gives 1016 px. The height is UNSPECIFIED, so the column takes its natural height.
        this.container.measure(
            MeasureSpec.makeMeasureSpec(portrait ? Math.round(width / 2) : (width - config.getDoubleSpacing(context) * 2), MeasureSpec.EXACTLY),
            MeasureSpec.UNSPECIFIED
        );
        // Writing the measured size into the params lets super.onMeasure measure the container
        // again at the same size.
        this.container.getLayoutParams().width = this.container.getMeasuredWidth();
        this.container.getLayoutParams().height = this.container.getMeasuredHeight();
        // Centres the column: for width 1080 and a 540 px column, x = 270. y is found the same way
        // from the height given in heightMeasureSpec.
        this.container.setX(Math.round((width - this.container.getMeasuredWidth()) / 2));
        this.container.setY(Math.round((height - this.container.getMeasuredHeight()) / 2));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
