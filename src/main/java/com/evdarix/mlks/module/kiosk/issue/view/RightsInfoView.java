/*
 * Makes one button per term from PurchasableTerms and keeps buttons in the same order as terms, so
 * showPrices pairs them by index. Labels are set once from whatever prices are already known, then
 * again when the session's syncPrices calls back. Each click starts AccountUtils.purchase for that
 * button's term with the default IssueSource.
 */
package com.evdarix.mlks.module.kiosk.issue.view;

import android.view.View;
import android.widget.LinearLayout;

import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.catalog.PurchasableTerms;
import com.evdarix.mlks.core.ui.widget.TagTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The terms that give an issue, cheapest first, each with its store price; a tap buys it. The
 * prices are asked of the store when the view is made.
 */
public class RightsInfoView extends LinearLayout {

    private final List<KCTerm> terms;
    /**
     * Parallel to terms: button i shows term i. Both lists are filled in the same loop.
     */
    private final List<TagTextView> buttons = new ArrayList<>();

    public RightsInfoView(final BaseKioskActivity activity, final KCIssue issue) {
        super(activity);
        setOrientation(VERTICAL);
        terms = PurchasableTerms.getPurchasableTerms(issue);
        List<String> productIds = new ArrayList<>();
        for (final KCTerm term : terms) {
            TagTextView button = new TagTextView(activity);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountUtils.purchase(activity, issue, term, IssueSource.getDefault());
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = activity.getConfig().getDefaultSpacing(activity);
            addView(button, params);
            buttons.add(button);
            // Product ids are collected in term order and passed together to one syncPrices call.
            productIds.add(term.getProductIdentifier());
        }
        // The first pass shows names, with prices only where a product already has one.
        showPrices();
        // The callback relabels every button, not only those whose price arrived.
        activity.getKioskSession().syncPrices(productIds, new Runnable() {
            @Override
            public void run() {
                showPrices();
            }
        });
    }

    private void showPrices() {
        for (int i = 0; i < terms.size(); i++) {
            KCProduct product = KCTerm.getProduct(terms.get(i));
            // A price is appended only when the product and its localized price both exist. For
            // example, "Monthly" with price "4.99" becomes "Monthly — 4.99"; otherwise the label
            // is just the name.
            String price = product != null && product.getLocalizedPrice() != null ? " — " + product.getLocalizedPrice() : "";
            buttons.get(i).setText(terms.get(i).getName() + price);
        }
    }
}
