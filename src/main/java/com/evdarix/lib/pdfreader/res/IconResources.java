/*
 * Re-exports the library's drawable ids as constants for code that refers to the reader's icons;
 * ReaderView uses the close and menu icons for its bar buttons.
 */
package com.evdarix.lib.pdfreader.res;

import com.evdarix.lib.pdfreader.R;

/**
 * The drawables of the reader's buttons.
 */
public final class IconResources
{
    public static final int icon_pdf_reader_close = R.drawable.icon_pdf_reader_close;
    public static final int icon_pdf_reader_menu = R.drawable.icon_pdf_reader_menu;
    public static final int icon_pdf_reader_capital_a = R.drawable.icon_pdf_reader_capital_a;
    public static final int icon_pdf_reader_share_article = R.drawable.icon_pdf_reader_share_article;
    public static final int icon_pdf_reader_collapse = R.drawable.icon_pdf_reader_collapse;
    public static final int icon_pdf_reader_expand = R.drawable.icon_pdf_reader_expand;

    private IconResources()
    {
    }
}
