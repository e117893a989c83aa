/*
 * Loads consumables not marked as used from the Realm returned by NetworkUtils.getRealm(), ordered
 * by expiry date, then keeps only those that expire after the current time; the count is the size
 * of that same filtered list.
 */
package com.evdarix.lib.mlkc.utilities.consumable;

import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsumableQueries {

    public static List<KCConsumable> getUnusedConsumables() {
        RealmResults<KCConsumable> result = NetworkUtils.getRealm()
            .where(KCConsumable.class)
            .equalTo("isUsed", false)
            .findAllSorted("expiresDate");

        ArrayList<KCConsumable> consumables = new ArrayList<>();
        Date today = new Date();
        for (KCConsumable consumable: result) {
            // Entries with a null expiry date are skipped, as are those expiring at or before now,
            // and the query's date order is kept.
            if (consumable.getExpiresDate() != null && consumable.getExpiresDate().after(today)) {
                consumables.add(consumable);
            }
        }
        return  consumables;
    }

    public static int countUnusedConsumables() {
        return getUnusedConsumables().size();
    }

}
