/*
 * Parses summary.json once, in the constructor, into an array of ArticleSummary in file order.
 * Each entry's HTML file becomes a file URI under the item's folder. isAvailable lets callers
 * check first, because the constructor throws UncheckedIOException when the file is missing.
 */
package com.evdarix.lib.pdfreader.model.summary;

import android.net.Uri;

import com.evdarix.foundation.ContentItem;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The table of contents of a content item, from its summary.json:
 * {"articles": [{"mid", "title", "file": HTML file}]}.
 */
public class Summary
{
    public static final String SUMMARY_FILE = "summary.json";

    private final ArticleSummary[] articles;

    public static boolean isAvailable( final ContentItem contentItem )
    {
        // isFile is false both for a missing path and for a folder of that name, so only a real
        // file counts.
        return new File( contentItem.getFile(), SUMMARY_FILE ).isFile();
    }

    public Summary( final ContentItem contentItem )
    {
        try
        {
            JSONArray items = new JSONObject( FileUtils.readFileToString(
                    new File( contentItem.getFile(), SUMMARY_FILE ), StandardCharsets.UTF_8 ) ).getJSONArray( "articles" );
            articles = new ArticleSummary[ items.length() ];
            for( int i = 0; i < articles.length; i++ )
            {
                JSONObject item = items.getJSONObject( i );
                // mid and file are required, and a missing one fails as IllegalArgumentException.
                // A missing title becomes an empty text.
                articles[ i ] = new ArticleSummary( item.getString( "mid" ), item.optString( "title" ),
                        Uri.fromFile( new File( contentItem.getFile(), item.getString( "file" ) ) ) );
            }
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
        catch( JSONException e )
        {
            throw new IllegalArgumentException( "Invalid " + SUMMARY_FILE + " in " + contentItem.getFile(), e );
        }
    }

    public ArticleSummary[] getArticles()
    {
        return articles;
    }
}
