/*
 * Holds immutable page data from document.json. ReaderView scales width and height to fit the view
 * and maps taps against them, and it renders the PDF page numbered by index.
 */
package com.evdarix.lib.pdfreader.model.document;

/**
 * One page of a document: its index in the PDF, its size in PDF points and its box file.
 */
public class Page
{
    private final int index;
    private final float width;
    private final float height;
    private final String boxFileName;

    public Page( final int index, final float width, final float height, final String boxFileName )
    {
        this.index = index;
        this.width = width;
        this.height = height;
        this.boxFileName = boxFileName;
    }

    public int getIndex()
    {
        return index;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    /**
     * The box file, relative to the content item's folder; null when the page has none.
     */
    public String getBoxFileName()
    {
        return boxFileName;
    }
}
