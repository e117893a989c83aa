/*
 * Static helpers for screen facts: whether the configuration's smallest width marks a tablet, and
 * the system's display metrics.
 */
package com.evdarix.lib.pdfreader.util.device;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The reader's view of the device.
 */
public final class DeviceUtils
{
    private DeviceUtils()
    {
    }

    /**
     * A tablet has a smallest width of 600dp or more.
     */
    public static boolean isTablet( final Context context )
    {
        // smallestScreenWidthDp does not change with orientation, so a device of 600dp or more
        // counts as a tablet in both portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static DisplayMetrics getDisplayMetrics()
    {
        // Reads the system resources rather than a context's, so no Context is needed and the
        // values describe the whole display.
        return Resources.getSystem().getDisplayMetrics();
    }
}
