/*
 * Starts the Google Mobile Ads SDK from a Context, stores each mediation adapter's status once
 * setup completes, then signals the shared event bus. Static helpers turn errors, responses and
 * precision codes into strings for logging.
 */
package com.ixtatro.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.ixtatro.InvokerKt;

import java.util.Map;

public class AdmobNetwork {
    private static final String TAG = "AdmobNetwork";
    private Map<String, AdapterStatus> networkStatusMap;

    /**
     * False until the initialization callback has stored its map, and also if that map is empty.
     */
    public boolean hasInitialized() {
        return networkStatusMap != null && networkStatusMap.size() > 0;
    }

    public AdmobNetwork() {
        // Always throws, so every instance must come from the Context constructor.
        throw new ExceptionInInitializerError();
    }

    public AdmobNetwork(Context context) {
        MobileAds.initialize(context, initializationStatus -> {
            // Set later, in the SDK callback, so hasInitialized can run before this assignment.
            networkStatusMap = initializationStatus.getAdapterStatusMap();
            InvokerKt.getEventBus().onNetworkInitialized();
        });
    }


    public static String formatError(AdError adError) {
        return "[" + adError.getCode() + "] " + adError.getMessage();
    }

    public static String getNetworkAlias(String networkName) {
        // derive the network alias from the adapter class name
        // i.e: com.google.ads.mediation.facebook.FacebookAdapter -> Facebook
        if (networkName == null) return null;
        // A name without dots yields a single segment, the whole name.
        String[] segments = networkName.split("\\.", -1);
        // Removes every occurrence of "Adapter", not only a trailing one.
        return segments[segments.length - 1].replace("Adapter", "");
    }

    public static String getNetworkAlias(ResponseInfo responseInfo) {
        // A null response gives an empty string, but a null adapter class name gives null.
        return responseInfo == null ? "" : getNetworkAlias(responseInfo.getMediationAdapterClassName());
    }

    public static String getAdSourceId(ResponseInfo responseInfo) {
        if (responseInfo == null) return null;
        AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
        if (adapterResponseInfo == null) return null;
        return adapterResponseInfo.getAdSourceId();
    }

    public static String getPrecisionTypeName(int precisionType) {
        // Any code outside 0 to 3 falls through to "Invalid".
        switch (precisionType) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "ESTIMATED";
            case 2:
                return "PUBLISHER_PROVIDED";
            case 3:
                return "PRECISE";
            default:
                return "Invalid";
        }
    }
}
