/*
 * Stand-in for Realm (io.realm.Realm; Realm is not served here). One store per configuration name,
 * shared by every instance and thread, saved to one file in the app's files dir (see RealmStore).
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static File directory;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Sets the folder of the Realm files: the app's files dir. A new folder starts with no open stores. */
    public static synchronized void init(Context context) {
        File dir = context.getApplicationContext().getFilesDir();
        if (!dir.equals(directory)) {
            STORES.clear();
            directory = dir;
        }
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        if (store == null) {
            // Before init there is no folder, so this store lives in memory only and is never
            // saved.
            store = new RealmStore(configuration, directory);
            STORES.put(configuration.name, store);
        }
        // Gives a new instance on each call, whereas Realm reuses one instance per thread and
        // counts references.
        return new Realm(store);
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        // Drops the store even while instances are open, where Realm throws IllegalStateException.
        STORES.remove(configuration.name);
        return directory != null && new File(directory, configuration.name).delete();
    }

    public RealmConfiguration getConfiguration() {
        return store.config;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        store.table(modelClass);
        return new RealmQuery<>(store, modelClass);
    }

    /** Creates a managed object of a class with no primary key. */
    public <E extends RealmObject> E createObject(Class<E> modelClass) {
        return store.create(modelClass, null, false);
    }

    /** Creates a managed object whose primary key field takes the given value. */
    public <E extends RealmObject> E createObject(Class<E> modelClass, Object primaryKeyValue) {
        return store.create(modelClass, primaryKeyValue, true);
    }

    /** Unmanaged deep copies of managed objects. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            copies.add(RealmStore.copy(object, done));
        }
        return copies;
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
