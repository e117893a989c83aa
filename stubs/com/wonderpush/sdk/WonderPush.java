/*
 * Stand-in for the WonderPush SDK (not served here): keeps the user id of this process, and logs
 * it, the installation's custom properties and each tracked event under the tag "WonderPush".
 */
package com.wonderpush.sdk;

import android.util.Log;

import org.json.JSONObject;

public final class WonderPush {
    private static final String TAG = "WonderPush";
    private static String userId;

    private WonderPush() {
    }

    public static synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized void putInstallationCustomProperties(JSONObject properties) {
        Log.i(TAG, "putInstallationCustomProperties " + properties);
    }

    public static synchronized void trackEvent(String type, JSONObject attributes) {
        Log.i(TAG, "trackEvent " + type + " " + attributes);
    }
}
