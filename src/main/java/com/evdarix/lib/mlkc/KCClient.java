/*
 * Gives an app one AppClient, built from its context, together with a DeviceManager. The manager
 * makes a random device id on first use, stores it in the private "kiosk_device" preferences, and
 * keeps it in memory after that.
 */
package com.evdarix.lib.mlkc;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdarix.lib.mlkc.client.AppClient;

import java.util.UUID;

/**
 * The kiosk library's entry point for an app: its client (the core) and the device it runs on.
 */
public class KCClient {

    /**
     * Identifies this install to the backend.
     */
    public static class DeviceManager {
        /**
         * Null until the first getDeviceId call, then cached for the manager's life.
         */
        private String deviceId;

        /** An id made on the first call and kept in the client's preferences. */
        public synchronized String getDeviceId(AppClient client) {
            // After the first call the cached id is returned and the client argument is not read.
            if (deviceId == null) {
                SharedPreferences preferences = client.getContext().getSharedPreferences("kiosk_device", Context.MODE_PRIVATE);
                deviceId = preferences.getString("deviceId", null);
                // No stored id means a first run: a random UUID is made and stored, so later
                // starts read back the same id.
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString();
                    preferences.edit().putString("deviceId", deviceId).apply();
                }
            }
            return deviceId;
        }
    }

    private final AppClient core;
    /**
     * One manager per KCClient, created along with it.
     */
    private final DeviceManager deviceManager = new DeviceManager();

    public KCClient(Context context) {
        this.core = new AppClient(context);
    }

    public AppClient getCore() {
        return core;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }
}
