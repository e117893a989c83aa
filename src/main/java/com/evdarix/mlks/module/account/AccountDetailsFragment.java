/*
 * Builds the account screen in code: a scroll view whose vertical layout stacks a member card with
 * the login, an optional card of extra account details, an optional credits card, a logout button
 * and an optional restore-purchases button, separated by spacer views. Member data comes from
 * KCMember.getMainAuthenticatedMember, detail values from AppConfig.getMemberInfo, and the credit
 * count and nearest expiry from consumable queries. The view is built once in onCreateView, so it
 * shows the values present at that moment and does not refresh by itself. Logout and restore only
 * hand off to AccountUtils and PurchaseHelper.
 */
package com.evdarix.mlks.module.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.consumable.ConsumableQueries;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.auth.PurchaseHelper;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.common.DateFormatter;
import com.evdarix.mlks.core.ui.widget.LabeledValueView;
import com.evdarix.mlks.core.ui.widget.TagTextView;
import com.evdarix.mlks.module.base.CoreFragment;

import java.util.Iterator;
import java.util.Map;

/**
 * Account details of the authenticated member.
 */
public final class AccountDetailsFragment extends CoreFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        // Every widget and config value below needs the host activity, so the fragment has no view
        // until it is attached.
        if (activity == null) {
            return null;
        }
        final float dpi = getResources().getDisplayMetrics().density;
        // margin is 10 dp in pixels, e.g. 26 px at density 2.625 (26.25 rounded); it is used for
        // row margins, title padding and spacer heights.
        final int margin = Math.round(dpi * 10);
        final AppConfig config = activity.getConfig();
        final ScrollView scrollView = new ScrollView(activity); {
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final LinearLayout scrollLayout = new LinearLayout(activity); {
            scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollLayout.setOrientation(LinearLayout.VERTICAL);
            // The outer padding uses the config's double spacing on all four sides, independent of
            // margin.
            scrollLayout.setPadding(
                    config.getDoubleSpacing(activity),
                    config.getDoubleSpacing(activity),
                    config.getDoubleSpacing(activity),
                    config.getDoubleSpacing(activity));
        }
        scrollView.addView(scrollLayout);

        // When there is no authenticated main member both member cards are skipped, but the
        // credits card, logout button and restore button are still built.
        KCMember member = KCMember.getMainAuthenticatedMember();
        if (member != null) {
            final CardView memberCardView = new CardView(activity); {
                memberCardView.setPadding(margin, margin, margin, margin);
                // setCardElevation takes pixels, so 10 means 10 px whatever the density.
                memberCardView.setCardElevation(10);
            }
            scrollLayout.addView(memberCardView);

            final LinearLayout accountLayout = new LinearLayout(activity); {
                accountLayout.setOrientation(LinearLayout.VERTICAL);
            }
            memberCardView.addView(accountLayout);

            final TextView titleView = new TextView(activity); {
                titleView.setText(AppResources.StringRes.ks_account_member_form_title);
                titleView.setTextColor(config.getTextColor());
                titleView.setTextSize(config.getTextSize());
                titleView.setTypeface(config.getTypeface(activity));
                titleView.setPadding(margin, margin, margin, margin);
            }
            accountLayout.addView(titleView);

            // The login row is a LabeledValueView with margin on all sides in its own
            // LayoutParams.
            final LabeledValueView loginView = new LabeledValueView(activity); {
                loginView.setLabel(AppResources.StringRes.ks_account_member_form_label_login);
                loginView.setText(member.getLogin());
                final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT); {
                    lParams.setMargins(margin, margin, margin, margin);

                }
                loginView.setLayoutParams(lParams);
            }
            accountLayout.addView(loginView);

            // Each key of this map is shown as a row label and each value is passed to
            // getMemberInfo to fetch the row text. A null map skips the whole card, while an empty
            // map, or one whose lookups all return null, still shows the card with only its title.
            Map<String, String> accountDetails = config.getExtraParameters();
            if (accountDetails != null) {
                final CardView detailsCardView = new CardView(activity); {
                    detailsCardView.setPadding(margin, margin, margin, margin);
                    detailsCardView.setCardElevation(10);
                }
                scrollLayout.addView(detailsCardView);

                final LinearLayout detailsLayout = new LinearLayout(activity); {
                    detailsLayout.setOrientation(LinearLayout.VERTICAL);
                }
                detailsCardView.addView(detailsLayout);

                TextView detailsTitle = new TextView(activity); {
                    detailsTitle.setText(AppResources.StringRes.ks_account_member_form_account_info);
                    detailsTitle.setTextColor(config.getTextColor());
                    detailsTitle.setTextSize(config.getTextSize());
                    detailsTitle.setTypeface(config.getTypeface(activity));
                    detailsTitle.setPadding(margin, margin, margin, margin);
                }
                detailsLayout.addView(detailsTitle);

                // entries whose member value is missing are not shown
                Iterator<Map.Entry<String, String>> it = accountDetails.entrySet().iterator();
                // Rows appear in the iteration order of whatever map getExtraParameters returns.
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    final String detailValue = config.getMemberInfo(entry.getValue());
                    if (detailValue != null) {
                        final LabeledValueView detailView = new LabeledValueView(activity);
                        detailView.setLabel(entry.getKey());
                        detailView.setText(detailValue);
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT); {
                            lParams.setMargins(margin, margin, margin, margin);

                        }
                        detailView.setLayoutParams(lParams);
                        detailsLayout.addView(detailView);
                    }
                }
            }
        }

        // Spacer views of height margin separate the sections, since scrollLayout draws no
        // dividers of its own.
        final View marginView1 = new View(activity); {
            marginView1.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    margin));
        }
        scrollLayout.addView(marginView1);

        // The credits card depends only on the config flag, not on a member having been found.
        if (config.isCreditsEnabled()) {
            final CardView creditsCardView = new CardView(activity); {
                creditsCardView.setPadding(margin, margin, margin, margin);
                creditsCardView.setCardElevation(10);
            }
            scrollLayout.addView(creditsCardView);

            final LinearLayout layoutCredits = new LinearLayout(activity); {
                layoutCredits.setOrientation(LinearLayout.VERTICAL);
            }
            creditsCardView.addView(layoutCredits);
            // This one params object is shared by the count row, the expiry row and the credits
            // info text, so all three get the same margins.
            final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT); {
                lParams.setMargins(margin, margin, margin, margin);
            }
            // The count comes from ConsumableQueries, while the expiry below comes from a direct
            // Realm query on isUsed being false; a count of 0 shows "0" and no expiry row.
            int countCredits = ConsumableQueries.countUnusedConsumables();
            final LabeledValueView creditsCountView = new LabeledValueView(activity); {
                creditsCountView.setLabel(AppResources.StringRes.ks_account_member_credits);
                creditsCountView.setText(String.valueOf(countCredits));
                creditsCountView.setLayoutParams(lParams);
            }
            layoutCredits.addView(creditsCountView);

            if (countCredits > 0) {
                // first unused consumable ordered by expiration date
                KCConsumable expiringConsumable = NetworkUtils.getRealm()
                        .where(KCConsumable.class)
                        .equalTo("isUsed", false)
                        .findAll()
                        .sort("expiresDate").first();
                // Realm sorts ascending by default, so the first result has the earliest
                // expiresDate; the expiry row is added only when that consumable has a date,
                // formatted by the shared DateFormatter.
                if (expiringConsumable != null && expiringConsumable.getExpiresDate() != null) {
                    String expiresStringDate = DateFormatter.getInstance().format(expiringConsumable.getExpiresDate());
                    final LabeledValueView creditsValueView = new LabeledValueView(activity);
                    creditsValueView.setLabel(AppResources.StringRes.ks_core_consumable_expires_date);
                    creditsValueView.setText(expiresStringDate);
                    creditsValueView.setLayoutParams(lParams);
                    layoutCredits.addView(creditsValueView);
                }
            }

            // The optional credits info text reuses the shared margins and the configured text
            // color, size and typeface.
            if (config.getCreditsInfo() != null) {
                final TextView contactEmailView = new TextView(activity); {
                    contactEmailView.setText(config.getCreditsInfo());
                    contactEmailView.setLayoutParams(lParams);
                    contactEmailView.setTextSize(config.getTextSize());
                    contactEmailView.setTextColor(config.getTextColor());
                    contactEmailView.setTypeface(config.getTypeface(activity));
                }
                layoutCredits.addView(contactEmailView);
            }
        }

        final View marginView2 = new View(activity); {
            marginView2.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    margin));
        }
        scrollLayout.addView(marginView2);

        // The logout button is always built, even when no member was found; tapping it only calls
        // AccountUtils.logout, and this view is not rebuilt here.
        final TagTextView logoutButton = new TagTextView(activity); {
            logoutButton.setText(AppResources.StringRes.ks_account_member_form_logout_button_text);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountUtils.logout(activity);
                }
            });
        }
        scrollLayout.addView(logoutButton);

        final View marginView3 = new View(activity); {
            marginView3.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    margin));
        }
        scrollLayout.addView(marginView3);

        // Shown only when config reports restore available; a tap hands the application context
        // and the kiosk session's purchase manager to PurchaseHelper.
        if (config.isRestorePurchasesAvailable()) {
            final TagTextView restoreButton = new TagTextView(activity); {
                restoreButton.setText(AppResources.StringRes.ks_purchases_restore);
                restoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PurchaseHelper.restorePurchases(activity.getApplicationContext(),
                                activity.getKioskSession().getPurchaseManager());
                    }
                });
            }
            scrollLayout.addView(restoreButton);
        }

        return scrollView;
    }

    /**
     *
     * @param context android
     * @return title
     */
    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.ks_account_title);
    }

}
