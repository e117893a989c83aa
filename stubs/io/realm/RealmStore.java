/*
 * Part of the Realm stand-in (Realm is not served here): the objects of one configuration, kept in
 * memory, saved with Gson to one file in the app's files dir after each commit, and the change
 * listeners that each commit wakes on their own looper.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unlike Realm, the objects are plain Java instances shared by every thread and Realm instance,
 * with no thread confinement; Realm throws when a managed object is used on another thread.
 */
final class RealmStore {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final RealmConfiguration config;
    private final File file;
    private final Map<Class<?>, List<RealmObject>> tables = new ConcurrentHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private static final class Listener {
        final Object owner;
        final RealmChangeListener listener;
        final Handler handler;
        String state;

        Listener(Object owner, RealmChangeListener listener, String state) {
            this.owner = owner;
            this.listener = listener;
            this.state = state;
            Looper looper = Looper.myLooper();
            // A thread without a looper gets its listeners called on the main thread, whereas
            // Realm refuses listeners on such a thread with IllegalStateException.
            this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
    }

    RealmStore(RealmConfiguration config, File dir) {
        this.config = config;
        this.file = dir == null ? null : new File(dir, config.name);
        for (Class<? extends RealmObject> modelClass : config.classes) {
            tables.put(modelClass, new CopyOnWriteArrayList<RealmObject>());
        }
        if (file != null && file.exists()) {
            load();
        }
    }

    /** The persisted fields of a model class: its own and its model superclasses', not static or transient. */
    static List<Field> fields(Class<?> modelClass) {
        List<Field> cached = FIELDS.get(modelClass);
        if (cached != null) {
            return cached;
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        FIELDS.put(modelClass, fields);
        return fields;
    }

    static Field field(Class<?> modelClass, String name) {
        for (Field field : fields(modelClass)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + modelClass.getSimpleName());
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    List<RealmObject> table(Class<?> modelClass) {
        List<RealmObject> table = tables.get(modelClass);
        if (table == null) {
            throw new IllegalArgumentException(modelClass.getSimpleName() + " is not part of the schema for this Realm");
        }
        return table;
    }

    // region transactions

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        // Writes go straight into the shared objects, so other threads see them before commit,
        // whereas Realm keeps a transaction's writes private until it commits.
        writeLock.lock();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void commit() {
        checkInTransaction();
        try {
            save();
        } finally {
            writeLock.unlock();
        }
        for (final Listener entry : listeners) {
            entry.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!listeners.contains(entry)) {
                        return;
                    }
                    String state = state(entry.owner);
                    if (!state.equals(entry.state)) {
                        entry.state = state;
                        entry.listener.onChange(entry.owner);
                    }
                }
            });
        }
    }

    <E extends RealmObject> E create(Class<E> modelClass, Object primaryKey, boolean hasPrimaryKey) {
        checkInTransaction();
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + modelClass.getSimpleName(), e);
        }
        Field keyField = primaryKey(modelClass);
        if (hasPrimaryKey != (keyField != null)) {
            throw new IllegalArgumentException(modelClass.getSimpleName()
                    + (keyField == null ? " has no primary key" : " has a primary key, use createObject(Class, Object) instead"));
        }
        if (keyField != null) {
            for (RealmObject other : table(modelClass)) {
                if (primaryKey.equals(get(other, keyField))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
                }
            }
            set(object, keyField, primaryKey);
        }
        initLists(object);
        object.realmStore = this;
        table(modelClass).add(object);
        return object;
    }

    /** Managed objects always have their lists, as in Realm. */
    private static void initLists(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.getType() == RealmList.class && get(object, field) == null) {
                set(object, field, new RealmList<>());
            }
        }
    }

    static Field primaryKey(Class<?> modelClass) {
        for (Field field : fields(modelClass)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    void delete(RealmObject object) {
        checkInTransaction();
        if (object.realmDeleted || !table(object.getClass()).remove(object)) {
            throw new IllegalStateException("Object is no longer valid.");
        }
        object.realmDeleted = true;
        // links to the deleted object go away, as in Realm
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject other : table) {
                for (Field field : fields(other.getClass())) {
                    Object value = get(other, field);
                    if (value == object) {
                        set(other, field, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).remove(object);
                    }
                }
            }
        }
    }

    // endregion

    // region listeners

    void addListener(Object owner, RealmChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        // Adding the same listener twice keeps two entries that both fire, whereas Realm keeps
        // only one.
        listeners.add(new Listener(owner, listener, state(owner)));
    }

    /** Removes one listener of the owner, or all of them when listener is null. */
    void removeListener(Object owner, RealmChangeListener listener) {
        for (Listener entry : listeners) {
            // Through the public removeChangeListener, a null listener therefore drops every
            // listener of the owner, where Realm throws IllegalArgumentException.
            if (entry.owner == owner && (listener == null || entry.listener == listener)) {
                listeners.remove(entry);
            }
        }
    }

    /** A text that changes when a listened object or result changes. */
    private static String state(Object owner) {
        StringBuilder builder = new StringBuilder();
        if (owner instanceof RealmObject) {
            appendState(builder, (RealmObject) owner);
        } else {
            for (Object item : (List<?>) owner) {
                appendState(builder, (RealmObject) item);
                builder.append('\n');
            }
        }
        return builder.toString();
    }

    private static void appendState(StringBuilder builder, RealmObject object) {
        builder.append(System.identityHashCode(object));
        if (object.realmDeleted) {
            builder.append(" deleted");
            return;
        }
        for (Field field : fields(object.getClass())) {
            Object value = get(object, field);
            builder.append('|');
            if (value instanceof RealmObject) {
                builder.append('@').append(System.identityHashCode(value));
            } else if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    builder.append('@').append(System.identityHashCode(item));
                }
            } else if (value instanceof Date) {
                builder.append(((Date) value).getTime());
            } else {
                builder.append(value);
            }
        }
    }

    // endregion

    // region file

    /** Unmanaged deep copy of a managed object. */
    static <E> E copy(E object, Map<Object, Object> copies) {
        if (object == null) {
            return null;
        }
        Object done = copies.get(object);
        if (done != null) {
            return (E) done;
        }
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            copies.put(object, copy);
            for (Field field : fields(object.getClass())) {
                Object value = get(object, field);
                if (value instanceof RealmObject) {
                    value = copy(value, copies);
                } else if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(copy(item, copies));
                    }
                    value = list;
                }
                set(copy, field, value);
            }
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        Map<Object, String> refs = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            int index = 0;
            for (RealmObject object : table.getValue()) {
                refs.put(object, table.getKey().getSimpleName() + "#" + index++);
            }
        }
        Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (RealmObject object : table.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Field field : fields(table.getKey())) {
                    Object value = get(object, field);
                    if (value instanceof RealmObject) {
                        value = refs.get(value);
                    } else if (value instanceof RealmList) {
                        List<String> list = new ArrayList<>();
                        for (Object item : (RealmList<?>) value) {
                            list.add(refs.get(item));
                        }
                        value = list;
                    } else if (value instanceof Date) {
                        value = ((Date) value).getTime();
                    }
                    row.put(field.getName(), value);
                }
                rows.add(row);
            }
            data.put(table.getKey().getSimpleName(), rows);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("schemaVersion", config.schemaVersion);
        root.put("schema", config.schema());
        root.put("data", data);
        try {
            File temp = new File(file.getPath() + ".tmp");
            // The file is JSON written by Gson, not Realm's own file format, so it neither reads
            // nor writes real Realm files.
            Files.write(temp.toPath(), new Gson().toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    private void load() {
        Map<String, Object> root;
        try {
            root = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        long version = ((Number) root.get("schemaVersion")).longValue();
        RealmSchema schema = new RealmSchema();
        Map<String, List<String>> storedSchema = (Map<String, List<String>>) root.get("schema");
        for (Map.Entry<String, List<String>> entry : storedSchema.entrySet()) {
            RealmObjectSchema objectSchema = schema.create(entry.getKey());
            for (String fieldName : entry.getValue()) {
                objectSchema.addField(fieldName, Object.class);
            }
        }
        if (version > config.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                    + " is less than last set version " + version);
        }
        if (version < config.schemaVersion) {
            if (config.migration == null) {
                throw new RealmMigrationNeededException(file.getPath(), "No migration is given for version " + version);
            }
            // The migration can only reshape the schema. Rows are read afterwards by field name,
            // so data under a renamed field is dropped, whereas a Realm migration moves the data
            // itself.
            config.migration.migrate(new DynamicRealm(schema), version, config.schemaVersion);
        }
        Map<String, Set<String>> expected = config.schema();
        for (Map.Entry<String, Set<String>> entry : expected.entrySet()) {
            RealmObjectSchema objectSchema = schema.get(entry.getKey());
            // Compares field names only, so a changed field type passes here, where Realm asks for
            // a migration.
            if (objectSchema == null || !new LinkedHashSet<>(objectSchema.getFieldNames()).equals(entry.getValue())) {
                throw new RealmMigrationNeededException(file.getPath(), "Migration is required for " + entry.getKey());
            }
        }
        Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) root.get("data");
        Map<String, Object> objects = new HashMap<>();
        Map<String, Class<? extends RealmObject>> classes = new HashMap<>();
        for (Class<? extends RealmObject> modelClass : config.classes) {
            classes.put(modelClass.getSimpleName(), modelClass);
            List<Map<String, Object>> rows = data.get(modelClass.getSimpleName());
            for (int i = 0; rows != null && i < rows.size(); i++) {
                RealmObject object = newInstance(modelClass);
                initLists(object);
                object.realmStore = this;
                table(modelClass).add(object);
                objects.put(modelClass.getSimpleName() + "#" + i, object);
            }
        }
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            Class<?> modelClass = classes.get(entry.getKey().substring(0, entry.getKey().indexOf('#')));
            int index = Integer.parseInt(entry.getKey().substring(entry.getKey().indexOf('#') + 1));
            Map<String, Object> row = data.get(modelClass.getSimpleName()).get(index);
            for (Field field : fields(modelClass)) {
                if (row.containsKey(field.getName())) {
                    set(entry.getValue(), field, fromJson(row.get(field.getName()), field.getType(), objects));
                }
            }
        }
    }

    private static RealmObject newInstance(Class<? extends RealmObject> modelClass) {
        try {
            java.lang.reflect.Constructor<? extends RealmObject> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object fromJson(Object value, Class<?> type, Map<String, Object> objects) {
        if (value == null) {
            return type == RealmList.class ? new RealmList<>() : null;
        }
        if (type == RealmList.class) {
            RealmList<Object> list = new RealmList<>();
            for (Object ref : (List<?>) value) {
                list.add(objects.get(ref));
            }
            return list;
        }
        if (RealmObject.class.isAssignableFrom(type)) {
            return objects.get(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Date.class) {
                return new Date(number.longValue());
            } else if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == short.class || type == Short.class) {
                return number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            }
            return number.doubleValue();
        }
        return value;
    }

    // endregion
}
