/*
 * A WebView that loads the article page for a query appended to the configured articles address
 * and reports the outcome to one listener. The page client resets the loaded and failed flags at
 * each page start, sets failed on an error and reports success on finish only when no error came.
 * A screen calls preload, checks isLoaded, then shows the result with load.
 */
package com.evdarix.mlks.core.ui.article;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * A web article shown among a title's issues: the page of the configuration's articles address
 * for a query, such as "titre=&lt;title&gt;".
 */
public class ArticleView extends WebView {

    /**
     * May be null; then preload reports an error at once and load without an item does nothing.
     */
    private final String articlesUrl;
    private ItemListener listener;
    private boolean loaded;
    private boolean failed;

    public ArticleView(BaseKioskActivity activity) {
        super(activity);
        articlesUrl = activity.getConfig().getArticlesUrl();
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset at each start so the flags describe only the current page.
                loaded = false;
                failed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                if (listener != null) {
                    listener.onLoadError();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also runs after an error, so the failed flag keeps a failed page
                // from being reported as loaded.
                if (!failed) {
                    loaded = true;
                    if (listener != null) {
                        listener.onLoadSuccess(new Item(url));
                    }
                }
            }
        });
    }

    private String urlOf(String query) {
        // The query joins with "?" or, when the address already has one, with "&": "base?a=1" and
        // "titre=x" give "base?a=1&titre=x".
        return articlesUrl + (articlesUrl.contains("?") ? "&" : "?") + query;
    }

    /** Loads the article of a query; the listener hears when it is loaded or failed. */
    public void preload(ItemListener listener, String query) {
        this.listener = listener;
        if (articlesUrl == null) {
            // The listener is called directly here, so it must not be null.
            listener.onLoadError();
        } else {
            loadUrl(urlOf(query));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows an article loaded before, or the article of the query when there is none. */
    public void load(Item item, String query) {
        if (item != null) {
            loadUrl(item.getUrl());
        } else if (articlesUrl != null) {
            loadUrl(urlOf(query));
        }
    }

    public void release() {
        stopLoading();
        // Later page callbacks then reach no listener.
        listener = null;
        loaded = false;
    }
}
