/*
 * Fills the base tutorial view with the PDF reader's title, subtitle, picture and two items, then
 * places the tap_hold gesture and a hint on the picture. The first item and the gesture share the
 * tap_hold drawable, and the second item and the hint share the value 1.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.annotation.SuppressLint;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.tutorial.common.views.TutorialItem;
import com.evdarix.mlks.module.tutorial.BaseTutorialView;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ReaderPdfTutorial extends BaseTutorialView {
	public ReaderPdfTutorial(BaseKioskActivity activity) {
		super(activity,
			activity.getString(AppResources.StringRes.title_v2_tuto_mode_article_title),
			activity.getString(AppResources.StringRes.tutorial_readerPDF_subtitle),
			AppResources.DrawableRes.tutorial_reader_pdf,
			new ArrayList<TutorialItem>() {{
				add(new TutorialItem(AppResources.DrawableRes.tap_hold, activity.getString(AppResources.StringRes.tutorial_readerPDF_item2), true));
				add(new TutorialItem(1, activity.getString(AppResources.StringRes.tutorial_readerPDF_item3), false));
			}}
		);

		placeGesture(AppResources.DrawableRes.tap_hold, 0.45f, 0.45f);
		placeHint(1, 0.18f, 0.15f);
	}
}
