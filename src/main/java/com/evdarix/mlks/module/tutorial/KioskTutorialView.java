/*
 * Builds the kiosk tutorial page on BaseTutorialView. The subtitle text depends on whether issues
 * can be opened, and the kiosk title is formatted into it. A horizontal-swipe item and gesture are
 * added only when the Realm returned by NetworkUtils holds more than one title with inCatalog
 * true.
 */
package com.evdarix.mlks.module.tutorial;

import android.annotation.SuppressLint;

import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources.DrawableRes;
import com.evdarix.mlks.AppResources.StringRes;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.tutorial.common.views.TutorialItem;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class KioskTutorialView
    extends BaseTutorialView
{
    public KioskTutorialView(final BaseKioskActivity activity)
    {
        super(
            activity,
            activity.getString(StringRes.tutorial_kiosk_title),
            String.format(
                (Locale) null,
                activity.getString(
                    activity.getConfig().isIssueOpenable()
                        ? StringRes.tutorial_kiosk_subtitle
                        : StringRes.tutorial_kiosk_subtitle_no_purchases
                ), activity.getConfig().getKioskTitle(activity)
            ), DrawableRes.tutorial_kiosk,
            new ArrayList<TutorialItem>() {{
                // With zero or one catalog title, the horizontal swipe row is left out and the
                // list starts with the vertical swipe row.
                if (NetworkUtils.getRealm().where(KCTitle.class).equalTo("inCatalog", true).findAll().size() > 1) {
                    this.add(new TutorialItem(DrawableRes.swipe_horizontal, activity.getString(StringRes.tutorial_kiosk_item1), true));
                }

                this.add(new TutorialItem(DrawableRes.swipe_vertical, activity.getString(StringRes.tutorial_kiosk_item2), true));
                this.add(new TutorialItem(1, activity.getString(StringRes.tutorial_kiosk_item3), false));
                this.add(new TutorialItem(2, activity.getString(StringRes.tutorial_kiosk_item4), false));
            }}
        );

        // The same query runs again and must agree with the one in the item list, so that the
        // gesture and its row appear together. If the catalog changes between the two queries,
        // they can differ.
        if (NetworkUtils.getRealm().where(KCTitle.class).equalTo("inCatalog", true).findAll().size() > 1) {
            this.placeGesture(DrawableRes.swipe_horizontal, 0.35f, 0.25f);
        }

        this.placeGesture(DrawableRes.swipe_vertical, 0.45f, 0.45f);
        this.placeHint(1, 0f, 0.10f);
        this.placeHint(2, DeviceUtils.isTablet(activity.getApplicationContext()) ? 0.20f : 0.45f, 0.33f);
    }
}
