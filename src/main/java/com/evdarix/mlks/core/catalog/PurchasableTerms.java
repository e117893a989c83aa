/*
 * Builds the list of terms a user can buy for an issue. It takes the terms scoped to the issue,
 * copies them into a mutable list and orders them by product price, cheapest first. It then keeps
 * only the terms whose status is PURCHASABLE.
 */
package com.evdarix.mlks.core.catalog;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.model.KCTerm;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PurchasableTerms {

    public static List<KCTerm> getPurchasableTerms(KCIssue issue) {

        // get all terms scoped to the issue
        RealmResults<KCTerm> foundTerms = KCTerm.getTermsForScopedIssue(issue);

        // sort by ascending price value
        List<KCTerm> sortedTerms = new ArrayList<>(foundTerms);
        // Collections.sort is stable, so terms that compare equal keep their Realm order.
        Collections.sort(sortedTerms, new Comparator<KCTerm>() {
            @Override
            public int compare(KCTerm lhs, KCTerm rhs) {
                KCProduct lhsProduct = KCTerm.getProduct(lhs);
                KCProduct rhsProduct = KCTerm.getProduct(rhs);

                // A term with no product, or whose product has no price value, compares as equal
                // to the other term.
                if (lhsProduct != null
                        && rhsProduct != null
                        && lhsProduct.getPriceValue() != null
                        && rhsProduct.getPriceValue() != null) {
                    return lhsProduct.getPriceValue().compareTo(rhsProduct.getPriceValue());
                } else {
                    return 0;
                }
            }
        });

        // filter by term status
        List<KCTerm> purchasableTerms = new ArrayList<>();
        // Filtering after sorting keeps the price order. If no term is purchasable, an empty list
        // is returned.
        for (KCTerm sortedTerm : sortedTerms) {
            if (KCTerm.getStatus(sortedTerm) == KCTerm.Status.PURCHASABLE) {
                purchasableTerms.add(sortedTerm);
            }
        }

        return purchasableTerms;
    }

}
