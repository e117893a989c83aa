/*
 * Restarts push registration when the instance ID token changes, by starting
 * AppRegistrationIntentService ten seconds after the refresh.
 */
package com.evdarix.app;

import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.evdarix.foundation.log.Logger;

public class AppInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = AppInstanceIDListenerService.class.getSimpleName();

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        Logger.debug(TAG, "onTokenRefresh()");

        // Registering for GCM after 10 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each token refresh schedules one more service start; IntentService queues
                // repeated starts and handles them one at a time.
                Intent intent = new Intent(AppInstanceIDListenerService.this, AppRegistrationIntentService.class);
                startService(intent);
            }
        }, 10000);
    }
}
