/* Stand-in for the Google Mobile Ads SDK (stubs/): members this project calls, computed locally. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private static final String TAG = "MobileAds";

    /**
     * Completes on the main looper with one ready adapter: the one setting gms.ads.adapter names.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, AdapterStatus> statusMap = new HashMap<>();
            statusMap.put(new ResponseInfo().getMediationAdapterClassName(), new AdapterStatus("ready"));
            Log.i(TAG, "initialized: " + statusMap.keySet());
            listener.onInitializationComplete(new InitializationStatus(statusMap));
        });
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        Log.i(TAG, "ad inspector opened for " + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "ad inspector closed");
            listener.onAdInspectorClosed(null);
        });
    }
}
