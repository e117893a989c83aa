/*
 * Builds the PDF-reader tutorial page on BaseTutorialView with two gesture items and one numbered
 * item. It then places the tap-and-hold gesture and hint 1 on the preview.
 */
package com.evdarix.mlks.module.tutorial;

import android.annotation.SuppressLint;

import com.evdarix.mlks.AppResources.DrawableRes;
import com.evdarix.mlks.AppResources.StringRes;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.tutorial.common.views.TutorialItem;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class PdfTutorialView
    extends BaseTutorialView
{
    public PdfTutorialView(final BaseKioskActivity activity)
    {
        super(
            activity,
            activity.getString(StringRes.tutorial_readerPDF_title),
            activity.getString(StringRes.tutorial_readerPDF_subtitle),
            DrawableRes.tutorial_reader_pdf,
            new ArrayList<TutorialItem>() {{
                this.add(new TutorialItem(DrawableRes.swipe_horizontal, activity.getString(StringRes.tutorial_readerPDF_item1), true));
                this.add(new TutorialItem(DrawableRes.tap_hold, activity.getString(StringRes.tutorial_readerPDF_item2), true));
                this.add(new TutorialItem(1, activity.getString(StringRes.tutorial_readerPDF_item3), false));
            }}
        );

        // Only the tap_hold gesture is placed on the preview; the swipe_horizontal row gets no
        // gesture. Hint 1 matches the item numbered 1.
        this.placeGesture(DrawableRes.tap_hold, 0.45f, 0.45f);
        this.placeHint(1, 0.18f, 0.15f);
    }
}
