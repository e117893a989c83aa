/*
 * Holds the request code used to start the reader activity and the prefix of internal reader
 * links.
 */
package com.evdarix.lib.pdfreader;

public final class Constants
{
    // === CONSTANTES ===
    public static final int READER_ACTIVITY_REQUEST_CODE = 4242;

    // === CONSTANTES LIENS ===
    public static final String LINK_INTERNAL_PREFIX = "evdarix://reader/leafmode/";
}
