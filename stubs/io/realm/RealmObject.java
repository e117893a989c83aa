/* Stand-in for Realm's RealmObject (Realm is not served here): the base of the model classes. */
package io.realm;

/**
 * Writes to the fields of a managed object are not checked here, whereas Realm throws outside a
 * write transaction.
 */
public abstract class RealmObject {
    /** The store that manages this object; null while it is unmanaged. */
    transient RealmStore realmStore;
    transient boolean realmDeleted;

    public boolean isManaged() {
        return realmStore != null;
    }

    /** False once the object is deleted from its Realm. */
    public boolean isValid() {
        return !realmDeleted;
    }

    public void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.delete(this);
    }

    public <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (realmStore == null) {
            throw new IllegalArgumentException("RealmObject not managed by Realm.");
        }
        realmStore.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener listener) {
        if (realmStore != null) {
            realmStore.removeListener(this, listener);
        }
    }

    public void removeAllChangeListeners() {
        if (realmStore != null) {
            realmStore.removeListener(this, null);
        }
    }
}
