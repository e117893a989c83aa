/*
 * Lays out a scrollable tutorial page of a preview image, a title, a subtitle and a vertical list
 * of item rows inside one FrameLayout. The frame's onMeasure measures each child, fixes its layout
 * params to the measured size and positions it with setX/setY. It then measures itself at an exact
 * height, so the enclosing ScrollView scrolls when the content is taller than the screen. On a
 * tablet or a non-landscape screen the preview sits beside the texts; otherwise all parts are
 * stacked. Subclasses supply the content and then forward hint and gesture placements to the
 * preview.
 */
package com.evdarix.mlks.module.tutorial;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.tutorial.common.views.TutorialItem;
import com.evdarix.mlks.module.tutorial.common.views.TutorialItemView;
import com.evdarix.mlks.module.tutorial.common.views.TutorialPreview;

import java.util.List;

public abstract class BaseTutorialView
    extends ScrollView
{
    private final BaseKioskActivity host;
    private final TutorialPreview preview;
    private final TextView title;
    private final TextView subtitle;
    private final LinearLayout itemList;

    public BaseTutorialView(BaseKioskActivity activity, String titleText, String subtitleText, int previewResId, List<TutorialItem> items)
    {
        super(activity);

        this.host = activity;

        final AppConfig config = this.host.getConfig();
        // True for any tablet and for a phone not in landscape. It selects the side-by-side
        // arrangement, half-width columns and a 500dp preview height instead of 250dp.
        final boolean isMobilePortrait = DeviceUtils.isTablet(this.host) || !DeviceUtils.isLandscape(this.host);

        // The anonymous frame reads preview, title, subtitle and itemList, which are assigned
        // further down this constructor, before any measure pass can reach the frame.
        final FrameLayout layout = new FrameLayout(this.host)
        {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                final int spacing = config.getDoubleSpacing(host);
                final int verticalSpacing = config.getDefaultSpacing(host);
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                final float density = getResources().getDisplayMetrics().density;
                // Example: width 1080 and spacing 32 give a 1080/2 − 96 = 444 px column side by
                // side, or 1080 − 64 = 1016 px when stacked. width / 2 is integer division, so an
                // odd width drops the half pixel before Math.round sees it.
                final int measuredWidth = isMobilePortrait
                    ? MeasureSpec.makeMeasureSpec(Math.round(width / 2) - spacing * 3, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width - spacing * 2, MeasureSpec.EXACTLY);
                // At density 2 the preview is 1000 px tall side by side and 500 px stacked.
                final int measuredHeight = MeasureSpec.makeMeasureSpec(Math.round((isMobilePortrait ? 500 : 250) * density), MeasureSpec.EXACTLY);

                preview.measure(measuredWidth, measuredHeight);
                // Copying the measured size into the layout params makes the frame's own
                // super.onMeasure remeasure each child at exactly this size, so the positions
                // computed below stay valid.
                preview.getLayoutParams().width = preview.getMeasuredWidth();
                preview.getLayoutParams().height = preview.getMeasuredHeight();

                title.measure(measuredWidth, MeasureSpec.UNSPECIFIED);
                title.getLayoutParams().width = title.getMeasuredWidth();
                title.getLayoutParams().height = title.getMeasuredHeight();

                subtitle.measure(measuredWidth, MeasureSpec.UNSPECIFIED);
                subtitle.getLayoutParams().width = subtitle.getMeasuredWidth();
                subtitle.getLayoutParams().height = subtitle.getMeasuredHeight();

                itemList.measure(measuredWidth, MeasureSpec.UNSPECIFIED);
                itemList.getLayoutParams().width = itemList.getMeasuredWidth();
                itemList.getLayoutParams().height = itemList.getMeasuredHeight();

                int layoutHeight;
                if (isMobilePortrait) {
                    // Preview on the left, texts and items on the right
                    int titleHeight = title.getMeasuredHeight() + subtitle.getMeasuredHeight() + verticalSpacing;
                    int totalHeight = titleHeight + itemList.getMeasuredHeight();

                    // The frame is at least as tall as the scroll view's current measured height,
                    // the preview and the text column, so the shorter side can be centred.
                    // Example: layoutHeight 1200 with a 1000 px preview gives preview y = 100.
                    layoutHeight = Math.max(BaseTutorialView.this.getMeasuredHeight(), Math.max(preview.getMeasuredHeight(), totalHeight));

                    preview.setX(spacing);
                    preview.setY(Math.round((layoutHeight - preview.getMeasuredHeight()) / 2));

                    // The text column starts one spacing right of the preview's right edge, e.g.
                    // 32 + 32 + 444 = 508 px, and is centred vertically as one block.
                    float x = spacing + (preview.getX() + preview.getMeasuredWidth());
                    float y = (layoutHeight - totalHeight) / 2;
                    title.setX(x);
                    title.setY(y);

                    y += title.getMeasuredHeight();
                    subtitle.setX(x);
                    subtitle.setY(y);

                    y += subtitle.getMeasuredHeight() + verticalSpacing;
                    itemList.setX(x);
                    itemList.setY(y);
                } else {
                    // Everything stacked vertically
                    int titleHeight = title.getMeasuredHeight() + verticalSpacing + verticalSpacing + subtitle.getMeasuredHeight();
                    int totalHeight = titleHeight + verticalSpacing + preview.getMeasuredHeight() + verticalSpacing + itemList.getMeasuredHeight();

                    // Here nothing is centred vertically; any extra height only fills the scroll
                    // view below the item list.
                    layoutHeight = Math.max(BaseTutorialView.this.getMeasuredHeight(), totalHeight);

                    title.setX(spacing);
                    title.setY(verticalSpacing);

                    float y = title.getMeasuredHeight() + verticalSpacing + verticalSpacing;
                    subtitle.setX(spacing);
                    subtitle.setY(y);

                    y += subtitle.getMeasuredHeight() + verticalSpacing;
                    preview.setX(spacing);
                    preview.setY(y);

                    y += verticalSpacing + preview.getMeasuredHeight();
                    itemList.setX(spacing);
                    itemList.setY(y);
                }

                // The computed height is forced as EXACTLY so the scroll view sees the full
                // content height and scrolls when it exceeds the visible area.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
            }
        };
        this.addView(layout);

        this.preview = new TutorialPreview(this.host, previewResId);
        layout.addView(this.preview);

        this.title = new TextView(this.host);
        // Text is centred only in the stacked arrangement, where title and subtitle span the full
        // column width above the preview.
        if (!isMobilePortrait) {
            this.title.setGravity(Gravity.CENTER);
        }
        this.title.setText(titleText);
        this.title.setTextSize(30);
        this.title.setTypeface(config.getPrimaryTypeface(this.host), Typeface.BOLD);
        this.title.setTextColor(config.getDrawerBackground());
        layout.addView(this.title);

        this.subtitle = new TextView(this.host);
        if (!isMobilePortrait) {
            this.subtitle.setGravity(Gravity.CENTER);
        }
        this.subtitle.setText(subtitleText);
        this.subtitle.setTextSize(config.getSubtitleTextSize());
        this.subtitle.setTypeface(config.getMediumTypeface(this.host));
        this.subtitle.setTextColor(config.getDrawerBackground());
        layout.addView(this.subtitle);

        // A ColorDrawable reports no intrinsic size by default. These overrides give it 1 px by
        // 8dp, e.g. 16 px at density 2. With SHOW_DIVIDER_MIDDLE that gap appears only between
        // item rows, never before the first or after the last.
        final ColorDrawable divider = new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicWidth()
            {
                return 1;
            }

            @Override
            public int getIntrinsicHeight()
            {
                return Math.round(8 * getResources().getDisplayMetrics().density);
            }
        };

        this.itemList = new LinearLayout(this.host);
        this.itemList.setOrientation(LinearLayout.VERTICAL);
        this.itemList.setDividerDrawable(divider);
        this.itemList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Rows appear in list order; an empty list leaves itemList with zero measured height.
        for (TutorialItem item : items) {
            this.itemList.addView(new TutorialItemView(this.host, item));
        }

        layout.addView(this.itemList);
    }

    /**
     * Both placement methods hand their arguments unchanged to the preview, so what the
     * coordinates mean is up to TutorialPreview.
     */
    public void placeHint(int index, float x, float y)
    {
        this.preview.placeHint(index, x, y);
    }

    public void placeGesture(int resId, float x, float y)
    {
        this.preview.placeGesture(resId, x, y);
    }
}
