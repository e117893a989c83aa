/*
 * Reads a whole file as UTF-8 text and parses it with Gson into a generic map, from which callers
 * then read the page fields.
 */
package com.evdarix.lib.pdfreader.util.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads a page's box file: a JSON object (MLPageWidth, MLPageHeight, MLPageBoxes) parsed into
 * nested maps, with lists as ArrayList and numbers as Double.
 */
public final class BoxFileParser
{
    private BoxFileParser()
    {
    }

    public static Map<String, Object> parse( final String path ) throws IOException
    {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can build a
        // map of objects. A read failure surfaces as IOException, and an empty file yields null
        // rather than an empty map.
        return new Gson().fromJson( FileUtils.readFileToString( new File( path ), StandardCharsets.UTF_8 ),
                new TypeToken<Map<String, Object>>() { }.getType() );
    }
}
