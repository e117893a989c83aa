/*
 * A process-wide least-recently-used map from string keys to page bitmaps, used only through
 * static calls and holding six entries at most.
 */
package com.evdarix.lib.pdfreader.ui.render.cache.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The rendered pages kept in memory, up to a few at a time.
 */
public final class ReaderCache
{
    /**
     * The capacity counts entries, since sizeOf is not overridden. Putting a seventh page drops
     * the one used longest ago.
     */
    private static final LruCache<String, Bitmap> PAGES = new LruCache<>( 6 );

    private ReaderCache()
    {
    }

    public static Bitmap get( final String key )
    {
        return PAGES.get( key );
    }

    public static void put( final String key, final Bitmap page )
    {
        PAGES.put( key, page );
    }

    public static void clear()
    {
        // Drops all entries at once; get returns null for every key until pages are put again.
        PAGES.evictAll();
    }
}
