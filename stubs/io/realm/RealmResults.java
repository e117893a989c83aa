/*
 * Stand-in for Realm's RealmResults (Realm is not served here): a live query result. It is worked
 * out again whenever it is read, so it follows every commit; its listeners hear of each change.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmStore store;
    private final Class<E> modelClass;
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(RealmStore store, Class<E> modelClass, RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.store = store;
        this.modelClass = modelClass;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private List<E> snapshot() {
        List<E> items = new ArrayList<>();
        for (RealmObject object : store.table(modelClass)) {
            if (query.matches(object)) {
                items.add((E) object);
            }
        }
        if (sortField != null) {
            final Field field = RealmStore.field(modelClass, sortField);
            Collections.sort(items, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    int order = compareValues(RealmStore.get(a, field), RealmStore.get(b, field));
                    return sortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return items;
    }

    /** Nulls first, as Realm sorts them in ascending order. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public E get(int index) {
        return snapshot().get(index);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    @Override
    public java.util.Iterator<E> iterator() {
        return snapshot().iterator();
    }

    @Override
    public E first() {
        List<E> items = snapshot();
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort order) {
        RealmStore.field(modelClass, fieldName);
        return new RealmResults<>(store, modelClass, query, fieldName, order);
    }

    @Override
    public boolean isValid() {
        // True even after every Realm instance is closed, whereas Realm's results then turn
        // invalid.
        return true;
    }

    public boolean isLoaded() {
        // There are no async queries here, so results always count as loaded.
        return true;
    }

    public void deleteFromRealm(int location) {
        get(location).deleteFromRealm();
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> items = snapshot();
        for (E item : items) {
            item.deleteFromRealm();
        }
        return !items.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        store.removeListener(this, null);
    }
}
