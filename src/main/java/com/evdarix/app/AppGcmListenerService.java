package com.evdarix.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.evdarix.app.base.PushMessageListenerService;
import com.evdarix.foundation.log.Logger;
import com.evdarix.standalone.app.lequipe.R;

/**
 * Receives push messages and posts a notification only for those that handlePushMessage accepts.
 */
public class AppGcmListenerService extends PushMessageListenerService {
    private static final String TAG = AppGcmListenerService.class.getSimpleName();

    private final AppInfoProvider infoProvider = new AppInfoProvider();

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        // This is null when the bundle has no "message" key, and null is then passed on to the
        // notification and the activity.
        String message = data.getString("message");
        Logger.debug(TAG, "From: " + from);
        Logger.debug(TAG, "Message: " + message);

        if (handlePushMessage(from, data)) {
            showNotification(message);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void showNotification(String message) {
        Intent intent = createActivityIntent();
        intent.putExtra("KIOSK_DISPLAY_MESSAGE", message);
        // Reuses a running AppActivity so that the message arrives through onNewIntent instead of
        // a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT means this pending intent can be sent only once; FLAG_UPDATE_CURRENT puts
        // this message in the pending intent that a previous, untapped message left.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.push_small_icon)
                .setContentTitle(infoProvider.getKioskTitle(this))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new push notification replace the one before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private Intent createActivityIntent() {
        return new Intent(this, AppActivity.class);
    }

}
