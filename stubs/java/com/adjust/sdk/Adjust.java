/* Stand-in for the Adjust SDK (stubs/): records and logs what it is given; no server is reached. */
package com.adjust.sdk;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * A session starts with the first resume after onCreate; from then on the Adjust id, assigned once
 * per install and kept in the app's preferences, is known.
 */
public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static volatile String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate: app token " + adjustConfig.appToken + ", " + adjustConfig.environment);
    }

    public static void onResume() {
        if (config == null) return;
        if (adid == null) {
            SharedPreferences prefs = config.context.getSharedPreferences("adjust", 0);
            String id = prefs.getString("adid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("adid", id).commit();
            }
            adid = id;
            Log.i(TAG, "session started, adid " + adid);
        }
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent: " + event.eventToken + " " + event.callbackParameters);
    }

    public static String getAdid() {
        return adid;
    }
}
