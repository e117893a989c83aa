/*
 * Checks JsonPath's dotted lookups on a parsed document, and what each getter gives for missing or
 * mistyped values.
 */
package com.evdarix.lib.mlkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;
import com.evdarix.lib.mlkc.utilities.helpers.JsonUtils;

import org.junit.Test;

import java.util.Map;

/** Dotted paths into parsed JSON, and what a missing or mistyped value gives. */
public class JsonPathTest {

    @Test
    public void readsDottedPathsAndFallsBackOnMissingValues() throws Exception {
        Map<String, Object> root = JsonUtils.fromJson("{\"result\":{\"value\":{\"count\":3,"
                + "\"slides\":[{\"action\":\"a\"},7],\"cover\":\"https://x/c.png\",\"bad\":\"ftp://x\"}}}");
        assertEquals(3, JsonPath.getInt(root, "result.value.count"));
        // Of the two slides only the map is kept; the number 7 is dropped.
        assertEquals(1, JsonPath.getMapList(root, "result.value.slides").size());
        assertEquals("https://x/c.png", JsonPath.getUrlString(root, "result.value.cover"));
        // The ftp value is not returned as a URL string.
        assertNull(JsonPath.getUrlString(root, "result.value.bad"));
        // A missing key along the path gives 0 rather than an error. A number read as a string
        // gives null.
        assertEquals(0, JsonPath.getInt(root, "result.missing.count"));
        assertNull(JsonPath.getString(root, "result.value.count"));
    }
}
