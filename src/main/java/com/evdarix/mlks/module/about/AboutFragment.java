/*
 * Builds the About screen in code: a scroll view holding one vertical LinearLayout whose children
 * are, in order, the version label, an optional contact button, a gray divider, an optional logo,
 * optional about text, a second divider, a clickable website image and a footer. Nearly every
 * value shown comes from the activity's AppConfig, and sizes are scaled by the screen density so
 * they stay fixed in dp. A long press on the contact button swaps its text for a loading label,
 * calls AccountUtils.openContact with true and a callback, and puts the old text back one second
 * after that callback fires. onStart publishes a CORE_PRESENT_ABOUT event on the activity's event
 * subject.
 */
package com.evdarix.mlks.module.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.utilities.helpers.IntentHelper;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.ui.widget.LabeledValueView;
import com.evdarix.mlks.core.ui.widget.TagTextView;
import com.evdarix.mlks.module.base.ToolbarFragment;

import java.util.Locale;

/**
 * About Fragment
 */
public final class AboutFragment extends ToolbarFragment {

    /*
     * Inherited
     * Activity lifecycle
     */

    @Override
    public View createContentView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // Every widget and config value below needs the host activity, so no content view exists
        // until the fragment is attached.
        if (coreActivity == null) {
            return null;
        }
        final Context context = coreActivity.getApplicationContext();
        final AppConfig config = coreActivity.getConfig();
        // spacing is 10 dp in pixels and padding2x twice that; at density 2.0, spacing is 20 px
        // and padding2x is 40 px.
        final float dpi = getResources().getDisplayMetrics().density;
        final int spacing = Math.round(dpi * 10);
        final int padding2x = spacing * 2;

        final ScrollView scrollView = new ScrollView(coreActivity);

        final LinearLayout layout = new LinearLayout(coreActivity); {
            // SHOW_DIVIDER_MIDDLE draws the divider only between children, so the gap above the
            // first child and below the last comes from the padding alone.
            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding2x, padding2x, padding2x, padding2x);
            // transparent divider used as vertical spacing between children
            layout.setDividerDrawable(new ColorDrawable(Color.TRANSPARENT) {
                @Override
                public int getIntrinsicHeight() {
                    return spacing;
                }
            });
        }
        // This params object is used only by versionView; lParams is reassigned to new objects
        // before the contact button and the website image, so changing one does not resize the
        // others.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); {
            lParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        final LabeledValueView versionView = new LabeledValueView(coreActivity); {
            versionView.setLabel(AppResources.StringRes.ks_about_contact_version);
            versionView.setLabelCentered(true);
            // A null Locale makes String.format apply no localization, so the code prints as plain
            // digits; versionName v and versionCode 57 render as "v (57)".
            versionView.setText(String.format((Locale)null, "%s (%d)", config.getVersionName(), config.getVersionCode()));
            versionView.setLayoutParams(lParams);
        }
        layout.addView(versionView);

        // The contact button exists only when a contact email is configured, although both click
        // paths go through AccountUtils.openContact rather than reading the email here.
        if (config.getContactEmail() != null) {
            // The button is 300 dp wide, e.g. 788 px at density 2.625 (787.5 rounded).
            lParams = new LinearLayout.LayoutParams(Math.round(dpi * 300),
                    LinearLayout.LayoutParams.WRAP_CONTENT); {
                lParams.gravity = Gravity.CENTER_HORIZONTAL;
            }
            final TagTextView contactButton = new TagTextView(coreActivity); {
                contactButton.setText(AppResources.StringRes.ks_about_contact_button_text);
                contactButton.setLayoutParams(lParams);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A short press calls openContact with false and no callback, so the
                        // button text is never touched.
                        AccountUtils.openContact(coreActivity, false, null);
                    }
                });
                contactButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The current label is copied into a String before it is overwritten so
                        // the delayed task can put it back.
                        final String originalText = ""+contactButton.getText();
                        // The loading label is the localized text followed by a space and an
                        // ellipsis character.
                        final String loadingText = String.format((Locale)null, "%s \u2026",
                                getString(AppResources.StringRes.ks_about_collecting_data));
                        contactButton.setText(loadingText);
                        final AppClient appClient = coreActivity.getKioskSession();
                        // Posting to the session handler, even with a 1 ms delay, lets onLongClick
                        // set the loading label and return before openContact runs.
                        appClient.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // restore the button text once the contact intent is ready
                                AccountUtils.openContact(coreActivity, true, new IntentHelper.IntentCallback() {
                                    @Override
                                    public void onIntentReady(Intent intent) {
                                        // The text is restored 1000 ms after onIntentReady; if the
                                        // callback never fires, the loading label stays.
                                        appClient.getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                contactButton.setText(originalText);
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }, 1);
                        // Returning true consumes the long press so the short-press listener does
                        // not also fire.
                        return true;
                    }
                });
            }
            layout.addView(contactButton);
        }
        // The first divider is added whether or not the contact button was.
        addDivider(layout, dpi);

        // getLogo is evaluated twice, once for this presence check and once again for
        // setImageDrawable.
        if (config.getLogo(coreActivity) != null) {
            // The full-width RelativeLayout gives the fixed-size logo a parent in which
            // CENTER_HORIZONTAL can center it.
            final RelativeLayout logoContainer = new RelativeLayout(coreActivity); {
                logoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            final ImageView logoView = new ImageView(coreActivity); {
                // The logo box is 200 by 80 dp, e.g. 400 by 160 px at density 2.0; CENTER_INSIDE
                // scales the image down to fit without cropping and never enlarges it.
                final RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                        Math.round(200 * dpi),
                        Math.round(80 * dpi));
                // The configured background color fills the box around the logo wherever
                // CENTER_INSIDE leaves space, with 3 dp rounded corners.
                final PaintDrawable bgDrawable = new PaintDrawable(config.getLogoBackgroundColor(context)); {
                    bgDrawable.setCornerRadius(3 * dpi);
                }
                rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                logoView.setLayoutParams(rlParams);
                logoView.setImageDrawable(config.getLogo(coreActivity));
                logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                logoView.setBackground(bgDrawable);
            }
            logoContainer.addView(logoView);
            layout.addView(logoContainer);
        }
        // The about text is optional; when present it uses the configured color, typeface and
        // size, centered, with horizontal padding twice the vertical.
        if (config.getAboutText(coreActivity) != null) {
            final TextView subtitleView = new TextView(coreActivity); {
                subtitleView.setTextColor(config.getTextColor());
                subtitleView.setTypeface(config.getTypeface(coreActivity));
                subtitleView.setTextSize(config.getTextSize());
                subtitleView.setGravity(Gravity.CENTER);
                subtitleView.setText(config.getAboutText(coreActivity));
                subtitleView.setPadding(padding2x, spacing, padding2x, spacing);
            }
            layout.addView(subtitleView);
        }
        // The second divider is always added, so with neither logo nor about text the two dividers
        // sit one spacing apart.
        addDivider(layout, dpi);

        final ImageView websiteView = new ImageView(coreActivity);
        // The website image is full width and 50 dp tall, and its picture is a fixed drawable
        // resource, not taken from config.
        lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(dpi * 50));
        websiteView.setLayoutParams(lParams);
        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image opens the configured about website through an ACTION_VIEW
                // intent, leaving the system to choose the app.
                AboutFragment.this.startActivity( new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(config.getAboutWebsite(coreActivity))));
            }
        });
        websiteView.setImageResource(AppResources.DrawableRes.logo_evdarix);
        layout.addView(websiteView);

        final TextView footerView = new TextView(coreActivity); {
            footerView.setTextColor(config.getTextColor());
            footerView.setTypeface(config.getTypeface(coreActivity));
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextSize(config.getTextSize());
            // The footer is added unconditionally, unlike the logo and about text, and uses the
            // configured text style with no vertical padding.
            footerView.setText(config.getFooterText());
            footerView.setPadding(padding2x, 0, padding2x, 0);
        }
        layout.addView(footerView);
        // All children are added to layout first, then layout becomes the single direct child a
        // ScrollView allows.
        scrollView.addView(layout);

        return scrollView;
    }

    /**
     * Adds a full-width light gray line one dp tall, e.g. 3 px at density 2.625 after rounding.
     * Nothing is added when getContext() returns null.
     */
    private void addDivider(LinearLayout layout, float dpi) {
        final Context context = getContext();
        if (context != null) {
            final View divider = new View(context); {
                divider.setBackgroundColor(Color.LTGRAY);
            }
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Math.round(dpi));
            divider.setLayoutParams(lParams);
            layout.addView(divider);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (coreActivity != null) {
            // The event is published on every start, so returning to this screen publishes it
            // again.
            coreActivity.getEventSubject().onNext(new AppEvent(AppEvent.AppEventType.CORE_PRESENT_ABOUT, null));
        }
    }

    /*
     * Toolbar ModuleCallbacks
     */

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.ks_about_title);
    }

}
