/*
 * Walks nested maps one key at a time and then checks the final value's type. Each typed getter
 * builds on getObject, so any missing step, null map or wrong type collapses to the same null or 0
 * result. Callers therefore cannot tell a missing key from a value of the wrong type.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads values out of parsed JSON maps by a dotted path ("result.value"). A null map, a missing
 * key or a value of another type gives null (0 for numbers).
 */
public final class JsonPath {

    private JsonPath() {
    }

    public static Object getObject(Map<String, Object> map, String path) {
        Object current = map;
        // split takes a regex, so the dot is escaped. "result.value" gives the keys result then
        // value, and a path without dots is a single key.
        for (String key : path.split("\\.")) {
            // A null starting map, or a step that lands on a non-map, stops here with null. For
            // example, with {"a":5} and the path "a.b", the walk finds 5 and then returns null.
            if (!(current instanceof Map)) {
                return null;
            }
            // A missing key gives null, and the next step, if any, then returns null too.
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String path) {
        Object value = getObject(map, path);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getMapList(Map<String, Object> map, String path) {
        Object value = getObject(map, path);
        if (!(value instanceof List)) {
            return null;
        }
        List<Map<String, Object>> maps = new ArrayList<>();
        // List entries that are not maps are dropped rather than failing, so [{"x":1}, 2] gives a
        // one-element list. An empty list, or one with no maps, gives an empty list, not null.
        for (Object item : (List<?>) value) {
            if (item instanceof Map) {
                maps.add((Map<String, Object>) item);
            }
        }
        return maps;
    }

    public static String getString(Map<String, Object> map, String path) {
        Object value = getObject(map, path);
        return value instanceof String ? (String) value : null;
    }

    /** A string value that is an http or https URL, else null. */
    public static String getUrlString(Map<String, Object> map, String path) {
        String value = getString(map, path);
        return value != null && (value.startsWith("http://") || value.startsWith("https://")) ? value : null;
    }

    public static int getInt(Map<String, Object> map, String path) {
        Object value = getObject(map, path);
        // intValue truncates toward zero, so a parsed 3.9 gives 3 and -3.9 gives -3.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static long getLong(Map<String, Object> map, String path) {
        Object value = getObject(map, path);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
