/*
 * Stand-in for Realm's RealmQuery (Realm is not served here): conditions on model fields by their
 * Java name, with dotted link paths (a to-many link matches when any of its objects does).
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    interface Condition {
        boolean matches(Object value);
    }

    private final RealmStore store;
    private final Class<E> modelClass;
    private final List<String> paths = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> modelClass) {
        this.store = store;
        this.modelClass = modelClass;
    }

    private RealmQuery<E> add(String path, Condition condition) {
        values(modelClass, path, null);
        paths.add(path);
        conditions.add(condition);
        return this;
    }

    /** The values a dotted path reaches from an object; with a null object, only checks the path. */
    static List<Object> values(Class<?> modelClass, String path, Object object) {
        List<Object> current = object == null ? null : new ArrayList<>(Collections.singletonList(object));
        Class<?> type = modelClass;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            Field field = RealmStore.field(type, names[i]);
            if (i < names.length - 1) {
                type = field.getType() == RealmList.class
                        ? (Class<?>) ((java.lang.reflect.ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]
                        : field.getType();
                if (!RealmObject.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' is not a link");
                }
            }
            if (current == null) {
                continue;
            }
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                Object value = RealmStore.get(item, field);
                if (i < names.length - 1 && value instanceof Collection) {
                    next.addAll((Collection<?>) value);
                } else if (i == names.length - 1 || value != null) {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    boolean matches(Object object) {
        for (int i = 0; i < paths.size(); i++) {
            boolean any = false;
            for (Object value : values(modelClass, paths.get(i), object)) {
                if (conditions.get(i).matches(value)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /**
     * There is no type check, so a value of the wrong type for the field just fails to match,
     * where Realm throws IllegalArgumentException.
     */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private RealmQuery<E> equal(String fieldName, final Object expected) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object value) {
                return same(value, expected);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, final String unexpected) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object value) {
                return !same(value, unexpected);
            }
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object value) {
                return value != null;
            }
        });
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object value) {
                return value instanceof String ? !((String) value).isEmpty()
                        : value instanceof Collection && !((Collection<?>) value).isEmpty();
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, final String part, final Case casing) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object value) {
                if (!(value instanceof String)) {
                    return false;
                }
                // Folds case for every script through Locale.ROOT lowercasing, while Realm's
                // insensitive matching covers only Latin-1 letters.
                return casing == Case.INSENSITIVE
                        ? ((String) value).toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT))
                        : ((String) value).contains(part);
            }
        });
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, modelClass, this, null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    /** The first matching object, or null. */
    public E findFirst() {
        for (RealmObject object : store.table(modelClass)) {
            if (matches(object)) {
                return (E) object;
            }
        }
        return null;
    }
}
