/*
 * Turns loosely typed map values into an int or a text, falling back to 0 or null instead of
 * throwing.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

/**
 * Converts loosely typed values of backend maps.
 */
public final class ObjectConverter {

    private ObjectConverter() {
    }

    /** A number, or a text holding one, as an int; anything else gives 0. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Parsing as a double first lets "12.7" give 12. The cast truncates, clamps values
                // outside the int range, and turns "NaN" into 0.
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static String toText(Object value) {
        // null stays null rather than becoming the text "null".
        return value == null ? null : String.valueOf(value);
    }
}
