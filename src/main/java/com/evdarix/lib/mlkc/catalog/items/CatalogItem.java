/*
 * Holds the catalog's listeners and tells them when it changes. Only notifyChanged fires here, so
 * only onCatalogItemChanged is called from this class.
 */
package com.evdarix.lib.mlkc.catalog.items;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An item of the catalog that screens follow: the catalog itself, whose listeners hear when the
 * catalog sync adds, removes or changes its content.
 */
public class CatalogItem {

    public interface CatalogListener {
        void onCatalogItemAdded(CatalogItem catalogItem);

        void onCatalogItemRemoved(CatalogItem catalogItem);

        void onCatalogItemChanged(CatalogItem catalogItem);
    }

    /**
     * A copy-on-write list, so a listener can remove itself during notifyChanged without a
     * ConcurrentModificationException.
     */
    private final List<CatalogListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(CatalogListener listener) {
        // Adding the same listener twice has no effect, so it is never notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CatalogListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the item changed; called on the main thread. */
    public void notifyChanged() {
        for (CatalogListener listener : listeners) {
            listener.onCatalogItemChanged(this);
        }
    }
}
