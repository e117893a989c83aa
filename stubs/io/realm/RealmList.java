/* Stand-in for Realm's RealmList (Realm is not served here): an ordered to-many link of a model object. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adding or removing items needs no write transaction here, unlike a managed Realm list.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    public RealmList() {
    }

    public RealmList(Collection<? extends E> items) {
        super(items);
    }

    @Override
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Deletes every object of the list from its Realm, which also empties the list. */
    @Override
    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        for (E item : new ArrayList<>(this)) {
            ((RealmObject) item).deleteFromRealm();
        }
        clear();
        return true;
    }

}
