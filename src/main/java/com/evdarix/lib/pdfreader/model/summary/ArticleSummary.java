/*
 * Holds one immutable summary entry. toString returns just the title, so an ArrayAdapter list
 * shows titles, and an entry with no title shows as an empty row.
 */
package com.evdarix.lib.pdfreader.model.summary;

import android.net.Uri;

/**
 * An article of the summary: its mid, its title and its HTML file.
 */
public class ArticleSummary
{
    private final String mid;
    private final String title;
    private final Uri uri;

    public ArticleSummary( final String mid, final String title, final Uri uri )
    {
        this.mid = mid;
        this.title = title;
        this.uri = uri;
    }

    public String getMid()
    {
        return mid;
    }

    public String getTitle()
    {
        return title;
    }

    public Uri getUri()
    {
        return uri;
    }

    @Override
    public String toString()
    {
        return title;
    }
}
