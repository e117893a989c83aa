/*
 * Routes link clicks inside a WebView: mailto links open an email chooser, tel links open the
 * dialer, and every other URL loads again in the same view. The activity is held weakly, so once
 * it is gone mailto and tel links do nothing. SSL errors raise an alert on the activity whose two
 * buttons both cancel the request.
 */
package com.evdarix.mlks.module.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evdarix.foundation.log.Logger;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.core.BaseKioskActivity;

import java.lang.ref.WeakReference;

public class CoreWebViewClient extends WebViewClient {

  private static final String TAG = WebFragment.class.getSimpleName();
  /**
   * Weak so the client does not keep a finished activity alive; each use checks the result for
   * null.
   */
  private WeakReference<BaseKioskActivity> activityRef;

  public CoreWebViewClient(BaseKioskActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Uri uri = Uri.parse(url);
    Activity activity = activityRef.get();
    // A URL with no scheme loads in the same WebView, like any other URL.
    switch (uri.getScheme() != null ? uri.getScheme() : "") {
      case "mailto":
        if(activity != null) {
          try {
            MailTo mt = MailTo.parse(url);
            // A mailto without a recipient is dropped silently; a missing CC becomes an empty
            // string.
            if (!TextUtils.isEmpty(mt.getTo())) {
              ShareCompat.IntentBuilder.from(activity)
                      .setEmailTo(new String[]{mt.getTo()})
                      .setEmailCc(new String[]{mt.getCc() != null ? mt.getCc() : ""})
                      .setSubject(mt.getSubject())
                      .setText((CharSequence) mt.getBody())
                      .setType("message/rfc822")
                      .startChooser();
            }
          } catch (Exception e) {
            // Any exception from parsing the link or building and starting the chooser ends here,
            // logged and shown as a short toast.
            Logger.error(TAG, "impossible to open mail client", e);
            Toast.makeText(activity, AppResources.StringRes.ks_core_module_base_webview_noclient, Toast.LENGTH_SHORT).show();
          }
        }
        break;
      case "tel":
        if(activity != null) {
          // ACTION_DIAL only fills in the number; the user still places the call.
          activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }
        break;
      default:
        view.loadUrl(url);
    }

    // Always true: the WebView never handles the URL itself, which is why the default branch loads
    // it explicitly.
    return true;
  }

  @Override
  public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, final SslError error) {
    // The default handling from super runs first; the alert then only tells the user, since either
    // button cancels.
    super.onReceivedSslError(webView, handler, error);

    final BaseKioskActivity activity = this.activityRef.get();
    if (activity != null) {
      final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          handler.cancel();
        }
      };
      activity.showResourceAlertWithButtons(
              AppResources.StringRes.ssl_error_title,
              AppResources.StringRes.ssl_error_message,
              cancelListener,
              cancelListener
      );
    }
  }
}
