/*
 * The contract an ad page meets: it loads with a targeting string, hands over its view, and is
 * released with destroy.
 */
package com.evdarix.lib.pdfreader.ui.pdf;

import android.view.View;

/**
 * An ad page shown between the reader's pages or articles; the app's configuration creates it.
 */
public interface PdfAdView
{
    void load( String targeting );

    View getView();

    void destroy();
}
