/*
 * Shows web content in a ToolbarFragment by stacking a loading overlay over a WebView inside a
 * frame layout. The WebView uses CoreWebViewClient for link routing, extended to toggle the
 * overlay around each page load, to let an optional PageStartListener take over page start, and on
 * tablets to stretch the dialog to full height. Subclasses call loadUrl, which checks connectivity
 * and reports being offline with a toast on tablets or a snackbar elsewhere. The cache mode may be
 * set before or after the view exists.
 */
package com.evdarix.mlks.module.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.core.ui.loading.LoadingOverlay;

public abstract class WebFragment extends ToolbarFragment {

  private static final String TAG = WebFragment.class.getSimpleName();

  private FrameLayout container;

  private LoadingOverlay progressOverlay;

  private WebView webView;

  /**
   * -1 is WebSettings.LOAD_DEFAULT; createContentView applies whatever value is stored here when
   * it builds the WebView.
   */
  private int cacheMode = -1;

  /**
   * Optional; when interceptPageStart returns true, the base client's onPageStarted is skipped.
   */
  private PageStartListener pageStartListener;

  public WebFragment() {
    super();
  }

  @Override
  protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final Context context = this.getContext();

    // Same guard as ToolbarFragment.onCreateView, so the view fields stay null and later methods
    // check them.
    if ((this.coreActivity == null) || (context == null)) {
      return null;
    }

    final AppConfig appConfig = this.coreActivity.getConfig();

    this.container = new FrameLayout(context);
    this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // Starts hidden. Page start shows it and page finish hides it, in both cases only when isAdded() is
    // true.
    this.progressOverlay = new LoadingOverlay(this.coreActivity);
    this.progressOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    this.progressOverlay.setPadding(0, appConfig.getDoubleSpacing(context), 0, appConfig.getDoubleSpacing(context));
    this.progressOverlay.setVisibility(View.GONE);

    this.webView = new WebView(context);
    this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    this.webView.setVerticalScrollBarEnabled(false);
    this.webView.setHorizontalScrollBarEnabled(false);
    this.webView.setWebViewClient(new CoreWebViewClient(this.coreActivity) {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // isAdded guards against a callback arriving after the fragment has left its activity.
        if (WebFragment.this.isAdded()) {
          WebFragment.this.progressOverlay.setVisibility(View.VISIBLE);
        }
        if (WebFragment.this.pageStartListener != null) {
          // The overlay is shown before the listener runs, so even an intercepted start leaves it
          // visible until a page finishes.
          if (!pageStartListener.interceptPageStart(view, url, favicon)) {
            super.onPageStarted(view, url, favicon);
          }
        } else {
          super.onPageStarted(view, url, favicon);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (WebFragment.this.isAdded()) {

          WebFragment.this.progressOverlay.setVisibility(View.GONE);

          // On tablets the dialog keeps its current width but grows to match its parent's height
          // once the page has loaded.
          if (DeviceUtils.isTablet(context)) {
            final Dialog dialog = WebFragment.this.getDialog();
            if (dialog != null) {
              final Window window = dialog.getWindow();
              if (window != null) {
                window.setLayout(window.getAttributes().width, ViewGroup.LayoutParams.MATCH_PARENT);
              }
            }
          }
        }
      }
    });

    final WebSettings settings = this.webView.getSettings();
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setJavaScriptEnabled(true);
    settings.setCacheMode(this.cacheMode);
    // TEXT_AUTOSIZING exists only from KitKat on.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }

    // The overlay is added last, so the frame layout draws it above the WebView.
    this.container.addView(this.webView);
    this.container.addView(this.progressOverlay);

    return this.container;
  }

  /**
   * Loads a given URL
   *
   * @param url the url to load
   */
  protected void loadUrl(String url) {
    final Context context = this.getContext();

    if (context != null) {
      // A WebView not built yet takes the same offline path as having no network.
      if ((this.webView != null) && NetworkUtils.isOnline(context)) {
        this.webView.loadUrl(url);
      } else if (DeviceUtils.isTablet(context)) {
        Toast.makeText(context, AppResources.StringRes.ks_core_popup_no_network_connection_text, Toast.LENGTH_LONG).show();
      } else if (this.container != null) {
        // duration 0 is the long snackbar duration
        Snackbar snackbar = Snackbar.make(this.container, AppResources.StringRes.ks_core_popup_no_network_connection_text, 0);
        // -1 stands for no color read; in that case the snackbar keeps its default background.
        int bgColor = -1;
        if (this.coreActivity != null) {
          bgColor = this.coreActivity.getConfig().getCardBackgroundColor(this.coreActivity.getApplicationContext());
        }
        if (bgColor != -1) {
          snackbar.getView().setBackgroundColor(bgColor);
        }
        snackbar.show();
      }
    }
  }

  /**
   * Stores the mode for a WebView not yet built and applies it at once to one that already exists.
   */
  public void setCacheMode(int cacheMode) {
    this.cacheMode = cacheMode;

    if (this.webView != null) {
      this.webView.getSettings().setCacheMode(cacheMode);
    }
  }


  public void setPageStartListener(PageStartListener listener) {
    this.pageStartListener = listener;
  }

  public interface PageStartListener {
    boolean interceptPageStart(WebView view, String url, Bitmap favicon);
  }
}
