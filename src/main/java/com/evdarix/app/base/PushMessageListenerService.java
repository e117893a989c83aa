/*
 * Decides which push messages the app shows itself: null data, WonderPush messages (with a "_wp"
 * key) and messages without "message" text all give false.
 */
package com.evdarix.app.base;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives the app's push messages. A message that WonderPush sent (it carries its "_wp" data)
 * is WonderPush's to show; any other message with a text is the app's.
 */
public abstract class PushMessageListenerService extends GcmListenerService {

    /**
     * @return true when the app shows the message itself
     */
    public boolean handlePushMessage(String from, Bundle data) {
        return data != null && !data.containsKey("_wp") && data.getString("message") != null;
    }
}
