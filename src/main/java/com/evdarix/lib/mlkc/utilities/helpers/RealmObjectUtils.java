package com.evdarix.lib.mlkc.utilities.helpers;

import com.evdarix.foundation.logging.Logger;
import com.evdarix.lib.mlkc.client.AppClient;

import io.realm.ax;
import io.realm.az;
import io.realm.bh;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RealmObjectUtils {

    private static final String TAG = RealmObjectUtils.class.getSimpleName();

    /**
     * Keyed by concrete class. A failed lookup is stored as null, so it is not retried and such
     * objects always yield a null id.
     */
    private static Map<Class<? extends bh>, Method> methodCache = new HashMap<>();

    private static Map<Class<? extends bh>, Method> getMethodCache() {
        return methodCache;
    }

    /**
     * Returns the object with the given objectId, or null when not found.
     */
    public static <E extends bh> E findByObjectId(az realm, Class<E> model, String objectId) {
        return realm.a(model).a("objectId", objectId).f();
    }

    /**
     * Creates a new object of the given class, identified by a random UUID.
     */
    public static <E extends bh> E newObject(az realm, Class<E> model) {
        return realm.a(model, UUID.randomUUID().toString());
    }

    /**
     * Returns a generic objectId for the RealmObject, using its getObjectId method
     */
    public static String getObjectId(bh object) {
        // Returns null when the class has no public getObjectId or the call throws. The result is
        // cast to String, so a getter returning another type throws ClassCastException.
        String objectId = null;
        final Class<? extends bh> clazz = object.getClass();
        final Map<Class<? extends bh>, Method> methodCache = getMethodCache();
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
                objectId = (String) getMethod.invoke(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return objectId;
    }

    /**
     * When no id can be read, nothing is removed and only a log line is written. Matching is by
     * class and objectId, not by the instance passed in.
     */
    public static void deleteObject(AppClient appClient, az realm, bh object) {
        final String objectId = getObjectId(object);
        if (objectId == null) {
            Logger.log(TAG, "Unable to delete object id for object of class " + object.getClass());
        } else {
            ((ax) realm.a(object.getClass()).a("objectId", objectId).e()).a(0);

        }
    }

}
