/*
 * A process-wide cache of decoded bitmaps keyed by file path. getBitmap decodes a path the first
 * time it is asked for and returns that same bitmap afterwards, until clear empties the map.
 */
package com.evdarix.lib.pdfreader.util.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The images the reader draws from the content's files (box icons), decoded once and kept until
 * cleared.
 */
public final class ResourceManager
{
    private static ResourceManager instance;

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    /**
     * The context is not used here; the first call creates the only instance and every later call
     * returns it.
     */
    public static synchronized ResourceManager getInstance( final Context context )
    {
        if( instance == null )
            instance = new ResourceManager();
        return instance;
    }

    /**
     * The image of a file, or null when it can't be decoded.
     */
    public synchronized Bitmap getBitmap( final String path )
    {
        // The check uses containsKey, not a null test, so a failed decode is stored as null and is
        // not retried until clear.
        if( !bitmaps.containsKey( path ) )
            bitmaps.put( path, BitmapFactory.decodeFile( path ) );
        return bitmaps.get( path );
    }

    public synchronized void clear()
    {
        // Only the map's references are dropped; bitmaps already handed out stay with their
        // holders.
        bitmaps.clear();
    }
}
