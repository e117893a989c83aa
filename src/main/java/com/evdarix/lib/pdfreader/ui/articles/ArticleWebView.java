/*
 * A WebView for article HTML with file access turned on, whose text zoom moves in steps of ten
 * percent and is clamped between 50 and 200.
 */
package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.webkit.WebView;

/**
 * Shows one article's HTML; its text size goes down and up in steps.
 */
public class ArticleWebView extends WebView {
    /**
     * Text zoom is a percentage. From the default of 100, five decreases reach the floor of 50 and
     * ten increases reach the ceiling of 200.
     */
    private static final int STEP = 10;
    private static final int MIN_ZOOM = 50;
    private static final int MAX_ZOOM = 200;

    public ArticleWebView(final Context context) {
        super(context);
        // Lets the view load content from the device's files.
        getSettings().setAllowFileAccess(true);
    }

    public void decreaseFontSize() {
        // Clamping keeps repeated taps at the bound: at 55, a decrease gives 50, not 45.
        getSettings().setTextZoom(Math.max(MIN_ZOOM, getSettings().getTextZoom() - STEP));
    }

    public void increaseFontSize() {
        getSettings().setTextZoom(Math.min(MAX_ZOOM, getSettings().getTextZoom() + STEP));
    }
}
