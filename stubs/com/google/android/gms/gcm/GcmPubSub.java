/* Stand-in for Google Play services' GcmPubSub (not served here): topic subscriptions kept per token in the app's preferences. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {
    private final SharedPreferences preferences;

    private GcmPubSub(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || topic == null || !topic.startsWith("/topics/")) {
            throw new IOException("Invalid topic name: " + topic);
        }
        Set<String> topics = new HashSet<>(preferences.getStringSet("topics|" + registrationToken, new HashSet<String>()));
        topics.add(topic);
        // The topic is only stored locally here; Play services sends the subscription to the GCM
        // servers with a blocking network call.
        preferences.edit().putStringSet("topics|" + registrationToken, topics).commit();
        Log.i("GcmPubSub", "subscribed to " + topic);
    }
}
