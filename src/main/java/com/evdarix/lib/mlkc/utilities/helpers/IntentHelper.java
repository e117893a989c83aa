/*
 * Builds a mail intent addressed through a mailto URI, so ACTION_SENDTO reaches mail apps;
 * IntentCallback lets slower builders hand back their intent once it is ready.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intents the app hands to other apps.
 */
public final class IntentHelper {

    /**
     * Told when an intent that takes time to build (one with diagnostic data) is ready.
     */
    public interface IntentCallback {
        void onIntentReady(Intent intent);
    }

    private IntentHelper() {
    }

    /** A mail to one address, with a subject and a text. */
    public static Intent createMailIntent(String address, String subject, String text) {
        // Without the null check, string concatenation would produce the address mailto:null; an
        // empty mailto: instead opens a mail with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address != null ? address : "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
