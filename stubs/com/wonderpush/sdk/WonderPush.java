/*
 * Stand-in for the WonderPush SDK (not served here): keeps the user id, the installation's custom
 * properties and the tracked events of this process, and logs each under the tag "WonderPush".
 */
package com.wonderpush.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class WonderPush {
    private static final String TAG = "WonderPush";
    private static String userId;
    private static final JSONObject installationProperties = new JSONObject();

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
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                installationProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Log.i(TAG, "putInstallationCustomProperties " + properties);
    }

    public static synchronized JSONObject getInstallationCustomProperties() {
        return installationProperties;
    }

    public static synchronized void trackEvent(String type, JSONObject attributes) {
        Log.i(TAG, "trackEvent " + type + " " + attributes);
    }
}
