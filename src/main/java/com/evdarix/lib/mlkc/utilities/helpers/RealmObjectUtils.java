/*
 * Generic helpers for Realm model classes that identify rows by an objectId string: lookup by
 * objectId, creation with a random UUID as the primary key, and deletion by id. getObjectId finds
 * each class's getObjectId method by reflection once and caches it in a static map. deleteObject
 * relies on getObjectId to query the object's own table.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.AppClient;

import io.realm.Realm;
import io.realm.RealmObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RealmObjectUtils {

    private static final String TAG = RealmObjectUtils.class.getSimpleName();

    /**
     * Keyed by runtime class; a null value records a class with no public getObjectId, so the
     * lookup is not repeated for it.
     */
    private static Map<Class<? extends RealmObject>, Method> methodCache = new HashMap<>();

    private static Map<Class<? extends RealmObject>, Method> getMethodCache() {
        return methodCache;
    }

    /**
     * Returns the object with the given objectId, or null when not found.
     */
    public static <E extends RealmObject> E findByObjectId(Realm realm, Class<E> model, String objectId) {
        return realm.where(model).equalTo("objectId", objectId).findFirst();
    }

    /**
     * Creates a new object of the given class, identified by a random UUID.
     */
    public static <E extends RealmObject> E newObject(Realm realm, Class<E> model) {
        // The second argument of createObject is the primary-key value, so the model's primary key
        // must be a String; like any Realm write, this must run inside a write transaction.
        return realm.createObject(model, UUID.randomUUID().toString());
    }

    /**
     * Returns a generic objectId for the RealmObject, using its getObjectId method
     */
    public static String getObjectId(RealmObject object) {
        String objectId = null;
        final Class<? extends RealmObject> clazz = object.getClass();
        final Map<Class<? extends RealmObject>, Method> methodCache = getMethodCache();
        if (!methodCache.containsKey(clazz)) {
            Method getMethod = null;
            try {
                getMethod = clazz.getMethod("getObjectId");
            } catch (SecurityException | NoSuchMethodException e) {
                e.printStackTrace();
            }
            methodCache.put(object.getClass(), getMethod);
        }
        final Method getMethod = getMethodCache().get(clazz);
        if (getMethod != null) {
            try {
                // Reflection failures are printed and give null, the same result as a class
                // without the method.
                objectId = (String) getMethod.invoke(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return objectId;
    }

    public static void deleteObject(AppClient appClient, Realm realm, RealmObject object) {
        final String objectId = getObjectId(object);
        if (objectId == null) {
            Logger.log(TAG, "Unable to delete object id for object of class " + object.getClass());
        } else {
            // Deletes only the first object matching that objectId, and like any Realm write it
            // must run inside a write transaction.
            realm.where(object.getClass()).equalTo("objectId", objectId).findAll().deleteFromRealm(0);

        }
    }

}
