/*
 * Builds the article-reader tutorial page on top of BaseTutorialView. It passes a title, subtitle,
 * preview drawable and item list to the base, then places one gesture and some hints on the
 * preview. Tablets get two extra items and two extra hints.
 */
package com.evdarix.mlks.module.tutorial;

import android.annotation.SuppressLint;

import com.evdarix.mlks.AppResources.DrawableRes;
import com.evdarix.mlks.AppResources.StringRes;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.tutorial.common.views.TutorialItem;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ArticleTutorialView
    extends BaseTutorialView
{
    public ArticleTutorialView(final BaseKioskActivity activity)
    {
        super(
            activity,
            activity.getString(StringRes.tutorial_readerArticle_title),
            activity.getString(StringRes.tutorial_readerArticle_subtitle),
            DrawableRes.tutorial_reader_article,
            new ArrayList<TutorialItem>() {{
                // The numbers 1 to 3 given to the numbered items are the same indices passed to
                // placeHint below.
                this.add(new TutorialItem(DrawableRes.swipe_horizontal, activity.getString(StringRes.tutorial_readerArticle_item1), true));
                this.add(new TutorialItem(1, activity.getString(StringRes.tutorial_readerArticle_item2), false));

                // Items 2 and 3 exist only on tablets. The matching DeviceUtils.isTablet check
                // below must agree, so that hints 2 and 3 are placed only when their items are
                // listed.
                if (DeviceUtils.isTablet(activity)) {
                    this.add(new TutorialItem(2, activity.getString(StringRes.tutorial_readerArticle_item3), false));
                    this.add(new TutorialItem(3, activity.getString(StringRes.tutorial_readerArticle_item4), false));
                }
            }}
        );

        // placeGesture and placeHint can only run after super returns, because the base
        // constructor creates the preview they forward to.
        this.placeGesture(DrawableRes.swipe_horizontal, 0.45f, 0.45f);

        if (DeviceUtils.isTablet(activity)) {
            this.placeHint(1, 0.20f, 0f);
            this.placeHint(2, 0.10f, 0.45f);
            this.placeHint(3, 0.85f, 0.05f);
        } else {
            this.placeHint(1, 0.01f, 0.10f);
        }
    }
}
