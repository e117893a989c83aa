package com.evdarix.lib.pdfreader.stats;

/**
 * Follows what is read, set on a PdfReader by the app.
 */
public interface StatsListener
{
}
