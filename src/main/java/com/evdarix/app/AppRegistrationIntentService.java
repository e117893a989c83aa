/*
 * Registers the device for push messages on a worker thread. onHandleIntent obtains a GCM token
 * for the sender id read from a resource and passes it to sendTokenToServer, which applies the
 * push settings and starts an asynchronous push/register request. It then subscribes the token to
 * each topic in TOPICS. The sentTokenToServer preference records the outcome, and a local
 * registrationComplete broadcast follows every run; AppActivity and AppInstanceIDListenerService
 * start the service.
 */
package com.evdarix.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.KCClient;
import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.mlks.auth.SettingsApplier;
import com.evdarix.mlks.core.CoreApplication;
import com.evdarix.mlks.core.storage.preferences.Preferences;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AppRegistrationIntentService extends IntentService {
    private static final String TAG = AppRegistrationIntentService.class.getSimpleName();
    /**
     * Each entry becomes a /topics/ path in subscribeToTopics.
     */
    private static final String[] TOPICS = {"global", "mlkc"};

    /**
     * Set in onCreate from the application, which must be a CoreApplication; while it is null,
     * sendTokenToServer skips registration.
     */
    private KCClient kcClient;

    public AppRegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        kcClient = ((CoreApplication) getApplication()).getKcClient();
    }

    protected String getSenderId() {
        String senderId = null;
        try {
            Field field_kc_senderId = com.evdarix.push.gcm.res.R.string.class.getDeclaredField("gcm_defaultSenderId");
            // The field is static, so the argument to getInt is ignored. Any failure, such as a
            // missing field, is printed and yields a null sender id, which is then passed to
            // getToken.
            senderId = getString(field_kc_senderId.getInt(field_kc_senderId));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return senderId;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "On handle intent");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks, which is allowed here because onHandleIntent runs off the main
            // thread; any exception from here through topic subscription lands in the catch.
            String token = instanceID.getToken(getSenderId(), "GCM", null);
            Logger.info(TAG, "GCM Registration Token received");
            sendTokenToServer(token);
            subscribeToTopics(token);
        } catch (Exception e) {
            Logger.error(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after both success and failure, and possibly before the asynchronous register
        // request has finished, so the broadcast does not carry the server's answer.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Applies the push settings and registers the GCM token on the server.
     *
     * @param token The new token.
     */
    protected void sendTokenToServer(final String token) {
        if (kcClient == null) {
            Logger.warn(TAG, "KC is null.");
            return;
        }

        AppInfoProvider appProvider = new AppInfoProvider();
        // Holds at most the app's default tag; an app without one sends an empty set.
        Set<String> tags = new HashSet<>();
        if (appProvider.getDefaultTag() != null) {
            tags.add(appProvider.getDefaultTag());
        }
        // Offline mode comes from the default shared preferences and Wi-Fi-only from the core's
        // own preferences, both defaulting to false.
        SettingsApplier.applySettings(kcClient.getCore(), appProvider, tags,
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SP_OFFLINE_MODE_ENABLED", false),
                Preferences.readBoolean(kcClient.getCore(),
                        "WIFI_ONLY", false), appProvider.getExtraSettings(), appProvider.getBaseSettings());

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        ApiRequest request = new ApiRequest(kcClient.getCore(), "push", "register");
        request.putParam("push_provider", "google_play");
        request.putParam("device_id", kcClient.getDeviceManager().getDeviceId(kcClient.getCore()));
        // The sandbox flag is always false. A plain map, since Gson writes an anonymous subclass
        // as null.
        HashMap<String, Object> pushParams = new HashMap<>();
        pushParams.put("token", token);
        pushParams.put("app_id", getApplicationContext().getPackageName());
        pushParams.put("sandbox", false);
        request.putParam("params", pushParams);

        request.setPrimaryCallback(new Task.TaskCallback() {
            @Override
            public void onSuccess(Task source, Object result) {
                // The casts rely on this callback being attached only to this ApiRequest, whose
                // result is an ApiResponse.
                onRequestSucceeded((ApiRequest) source, (ApiRequest.ApiResponse) result);
            }

            @Override
            public void onFailure(Task source, Task.TaskError error) {
                onRequestFailed((ApiRequest) source, error);
            }

            public void onRequestSucceeded(ApiRequest source, ApiRequest.ApiResponse response) {
                // Only a successful server response sets the flag to true; a failed response
                // clears it.
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }

            public void onRequestFailed(ApiRequest source, Task.TaskError error) {
                sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            }
        });

        request.start();
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeToTopics(String token) throws IOException {
        // A subscribe failure throws IOException and stops the loop, leaving later topics
        // unsubscribed; onHandleIntent catches it and sets the sent flag to false.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
