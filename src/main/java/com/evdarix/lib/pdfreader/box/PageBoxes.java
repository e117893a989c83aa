/*
 * Loads the interactive boxes of one page from its box file and answers point and type queries on
 * them. The constructor resolves the page's box file under the content item directory, parses it
 * with BoxFileParser, stores the page size, and builds a Box for each entry that has a type, in
 * file order. Box rectangles are page fractions, so the find methods take x and y as fractions of
 * the page too.
 */
package com.evdarix.lib.pdfreader.box;

import com.evdarix.foundation.ContentItem;
import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.pdfreader.model.document.Page;
import com.evdarix.lib.pdfreader.util.parser.BoxFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageBoxes
{
    // === CONSTANTES ===
    protected static final String TAG = PageBoxes.class.getSimpleName();

    // === CHAMPS MEMBRES ===
    protected final Page page;
    protected final ContentItem contentItem;
    /**
     * Boxes in box-file order; the find methods scan this list.
     */
    protected final ArrayList<Box> boxes = new ArrayList<>();

    /**
     * Page size in box-file units; stays 0 when there is no box file or parsing fails before it is
     * read.
     */
    protected float pageWidth = 0;
    protected float pageHeight = 0;

    // === CONSTRUCTEURS ===
    public PageBoxes( final ContentItem contentItem, final Page page )
    {
        this.contentItem = contentItem;
        this.page = page;

        final String boxFilePath = getBoxFilePath();

        if( boxFilePath != null )
        {
            try
            {
                Logger.debug( TAG, "loading box file " + boxFilePath );

                Map<String, Object> boxData = BoxFileParser.parse( boxFilePath );

                // The page size must be set before any Box is built, since each Box divides its
                // coordinates by it.
                pageWidth = Float.valueOf( boxData.get( "MLPageWidth" ) + "" );
                pageHeight = Float.valueOf( boxData.get( "MLPageHeight" ) + "" );

                if( boxData.containsKey( "MLPageBoxes" ) )
                {
                    final ArrayList<Map<String, Object>> items = ( ArrayList<Map<String, Object>> ) boxData.get( "MLPageBoxes" );

                    for( Map<String, Object> item : items )
                    {
                        // Entries without a type are skipped, which also keeps Box's switch on the
                        // type from receiving null.
                        if( item.get( "MLBoxType" ) != null )
                            boxes.add( new Box( PageBoxes.this, item ) );
                    }
                }
            }
            catch( Throwable t )
            {
                // Any failure is printed and ignored: boxes added before it are kept, and the page
                // may end up with none.
                t.printStackTrace();
            }
        }
    }

    // == METHODES PUBLIQUES ==
    public String getBoxFilePath()
    {
        // Null when the page names no box file or an empty one.
        final String boxFile = page.getBoxFileName();

        if( boxFile != null && boxFile.length() > 0 )
            return new File( contentItem.getUri().getPath(), boxFile ).getAbsolutePath();

        return null;
    }

    // === FIND ===
    public Box findBox( float x, float y, String type )
    {
        // Scans from the last box to the first, so where boxes overlap the one latest in the file
        // is returned; a null type accepts any type. For example, the point (0.2, 0.25) hits a box
        // with rect (0.1, 0.2, 0.3, 0.3).
        for( int boxPosition = boxes.size() - 1; boxPosition >= 0; boxPosition-- )
        {
            Box box = boxes.get( boxPosition );

            if( ( box.getRect().contains( x, y ) || box.getIconRect().contains( x, y ) ) && ( type == null || type.equals( box.getType() ) ) )
                return box;
        }

        return null;
    }

    public Box findBox( float x, float y, List<String> types )
    {
        // Same backward search with a list of accepted types, which must not be null.
        for( int boxPosition = boxes.size() - 1; boxPosition >= 0; boxPosition-- )
        {
            Box box = boxes.get( boxPosition );

            if( ( box.getRect().contains( x, y ) || box.getIconRect().contains( x, y ) ) && ( types.contains( box.getType() ) ) )
                return box;
        }

        return null;
    }

    public ArrayList<Box> findBoxes( float x, float y, List<String> types )
    {
        ArrayList<Box> selectedBoxes = new ArrayList<>();

        // Unlike findBox, collects every match, in file order.
        for( Box box : boxes )
        {
            if( ( box.getRect().contains( x, y ) || box.getIconRect().contains( x, y ) ) && ( types.contains( box.getType() ) ) )
                selectedBoxes.add( box );
        }

        return selectedBoxes;
    }

    public ArrayList<Box> findBoxesOfTypes( List<String> types )
    {
        ArrayList<Box> selectedBoxes = new ArrayList<>();

        for( Box box : boxes )
        {
            // Filters by type alone, with no hit test.
            if( types.contains( box.getType() ) )
                selectedBoxes.add( box );
        }

        return selectedBoxes;
    }

    // === ACCESSEURS ===
    public float getPageWidth()
    {
        return pageWidth;
    }

    public float getPageHeight()
    {
        return pageHeight;
    }

    public ContentItem getContentItem()
    {
        return contentItem;
    }

    public Page getPage()
    {
        return page;
    }

    public Box[] getBoxArray()
    {
        // A new array on each call, so callers cannot change the box list through it.
        return boxes.toArray( new Box[ boxes.size() ] );
    }
}
