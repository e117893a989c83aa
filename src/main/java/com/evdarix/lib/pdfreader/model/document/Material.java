/*
 * Reads a content item's document.json once, in the constructor, into final fields, so a Material
 * is either fully built or never built. Paths in the JSON are resolved against the item's folder.
 * Each entry of "pages" becomes a Page numbered by its array position. Read errors surface as
 * UncheckedIOException, and malformed JSON or a missing required key surfaces as
 * IllegalArgumentException naming the folder.
 */
package com.evdarix.lib.pdfreader.model.document;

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
 * The document of a content item, described by its document.json:
 * {"title", "subtitle", "file": the PDF, "pages": [{"width", "height", "boxes": box file}]}.
 */
public class Material
{
    public static final String DOCUMENT_FILE = "document.json";

    private final ContentItem contentItem;
    private final String title;
    private final String subtitle;
    private final File documentFile;
    private final Page[] pages;

    public Material( final ContentItem contentItem )
    {
        this.contentItem = contentItem;
        try
        {
            JSONObject document = new JSONObject( FileUtils.readFileToString(
                    new File( contentItem.getFile(), DOCUMENT_FILE ), StandardCharsets.UTF_8 ) );
            // optString gives an empty text when title is missing, while subtitle falls back to
            // null. Callers therefore test subtitle for null but title for emptiness.
            title = document.optString( "title" );
            subtitle = document.optString( "subtitle", null );
            // file is required: getString throws JSONException when it is missing, which ends up
            // as the IllegalArgumentException below.
            documentFile = new File( contentItem.getFile(), document.getString( "file" ) );
            JSONArray pageArray = document.getJSONArray( "pages" );
            pages = new Page[ pageArray.length() ];
            for( int i = 0; i < pages.length; i++ )
            {
                JSONObject page = pageArray.getJSONObject( i );
                // The array position becomes the page's index, which ReaderView passes to the PDF
                // renderer, so the order of pages must follow the PDF. width and height are
                // required numbers, narrowed to float.
                pages[ i ] = new Page( i, ( float ) page.getDouble( "width" ), ( float ) page.getDouble( "height" ),
                        page.optString( "boxes", null ) );
            }
        }
        catch( IOException e )
        {
            // Wrapping keeps the constructor free of checked exceptions; a missing document.json
            // fails here.
            throw new UncheckedIOException( e );
        }
        catch( JSONException e )
        {
            throw new IllegalArgumentException( "Invalid " + DOCUMENT_FILE + " in " + contentItem.getFile(), e );
        }
    }

    public ContentItem getContentItem()
    {
        return contentItem;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    /**
     * The PDF file whose pages are shown.
     */
    public File getDocumentFile()
    {
        return documentFile;
    }

    public Page[] getPages()
    {
        return pages;
    }
}
