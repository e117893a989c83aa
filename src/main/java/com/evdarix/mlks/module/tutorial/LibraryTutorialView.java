/*
 * Builds the library tutorial page on BaseTutorialView with three numbered items and no gestures.
 * The subtitle switches on whether issues can be opened. Hints 1 to 3 sit in one row on tablets or
 * in two rows on phones.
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
public class LibraryTutorialView
    extends BaseTutorialView
{
    public LibraryTutorialView(final BaseKioskActivity activity)
    {
        super(
            activity,
            activity.getString(StringRes.tutorial_library_title),
            activity.getString(
                activity.getConfig().isIssueOpenable()
                    ? StringRes.tutorial_library_subtitle
                    : StringRes.tutorial_library_subtitle_no_purchases
            ), DrawableRes.tutorial_library,
            new ArrayList<TutorialItem>() {{
                // The numbers 1 to 3 given to these items are the same indices passed to placeHint
                // below.
                this.add(new TutorialItem(1, activity.getString(StringRes.tutorial_library_item1), false));
                this.add(new TutorialItem(2, activity.getString(StringRes.tutorial_library_item2), false));
                this.add(new TutorialItem(3, activity.getString(StringRes.tutorial_library_item3), false));
            }}
        );

        if (DeviceUtils.isTablet(activity)) {
            this.placeHint(1, 0.15f, 0.22f);
            this.placeHint(2, 0.45f, 0.22f);
            this.placeHint(3, 0.75f, 0.22f);
        } else {
            // On phones, hints 1 and 2 share y 0.38, and hint 3 drops to 0.70 under hint 1's x of
            // 0.14.
            this.placeHint(1, 0.14f, 0.38f);
            this.placeHint(2, 0.62f, 0.38f);
            this.placeHint(3, 0.14f, 0.70f);
        }
    }
}
