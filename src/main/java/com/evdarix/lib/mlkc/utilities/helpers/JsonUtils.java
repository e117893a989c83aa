/*
 * Converts between JSON text and generic maps with one shared Gson. A fixed Map<String, Object>
 * type makes parsing yield nested maps, lists, strings, booleans and numbers rather than typed
 * objects.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.MalformedJsonException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON text to and from plain maps and lists (numbers come back as Double).
 */
public final class JsonUtils {

    /**
     * One Gson instance serves every call; Gson instances are thread-safe, so concurrent calls
     * need no lock.
     */
    private static final Gson GSON = new Gson();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() { }.getType();

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Parses a JSON object. Text that is not JSON throws JsonSyntaxException; an empty text gives
     * null.
     */
    public static Map<String, Object> fromJson(String json) throws MalformedJsonException {
        try {
            return GSON.fromJson(json, MAP_TYPE);
        } catch (JsonSyntaxException e) {
            // Gson wraps malformed text in JsonSyntaxException. When the cause is a
            // MalformedJsonException, that cause is rethrown unwrapped as the declared checked
            // type; other syntax errors pass on unchanged.
            if (e.getCause() instanceof MalformedJsonException) {
                throw (MalformedJsonException) e.getCause();
            }
            throw e;
        }
    }
}
