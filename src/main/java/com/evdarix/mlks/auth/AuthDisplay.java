package com.evdarix.mlks.auth;

import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdarix.foundation.log.Logger;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.base.EventInfo;
import com.evdarix.mlks.module.base.WebFragment;

import java.lang.ref.WeakReference;

/**
 * Auth Display
 */
public final class AuthDisplay {

    public static final String logTag = AuthDisplay.class.getSimpleName();

    /**
     * Present the authentication web fragment.
     *
     * @param activity to present in
     * @param asRoot   {@code true} to show it with {@link BaseKioskActivity#setRootFragment};
     *                 {@code false} to show it with {@link BaseKioskActivity#pushFragment}.
     */
    public static void displayAuthWebView(final BaseKioskActivity activity, boolean asRoot) {
        final AppConfig config = activity.getConfig();
        final EventInfo fragment = EventInfo.newInstance(config.getLoginUrl(), activity.getString(AppResources.StringRes.ks_core_authentication_title));
        fragment.setToolbarTitle(activity.getString(AppResources.StringRes.ks_core_authentication_title));
        fragment.setPageStartListener(new WebFragment.PageStartListener() {
            @Override
            public boolean interceptPageStart(WebView view, String url, Bitmap favicon) {
                // the redirect to the authenticate URI is handled by the config, not loaded
                if (url.startsWith(config.getAuthenticateUri())) {
                    config.onEvent(activity, fragment, url);
                    return true;
                }
                // Every other URL returns false and the web fragment goes on with it.
                return false;
            }
        });
        fragment.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Set before the fragment is shown, so it points at this fragment even when showing throws
        // below. Being weak, it never keeps the fragment alive.
        authWebViewRef = new WeakReference<>(fragment);
        try {
            if(asRoot) {
                activity.setRootFragment(fragment);
            }
            else {
                activity.pushFragment(fragment);
            }
        } catch (IllegalStateException ise) {
            Logger.error(logTag, ise.toString() + " Probly call displayAuthWebView() in a callback");
        }
    }

    /**
     * Weak ref of current displayed auth web fragment.
     */
    public static WeakReference<EventInfo> authWebViewRef = new WeakReference<>(null);

}
