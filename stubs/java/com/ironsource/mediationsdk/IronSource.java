/* Stand-in for the IronSource SDK (stubs/): members this project calls, answered locally. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class IronSource {
    private static final String TAG = "IronSource";

    public enum AD_UNIT { BANNER }

    /**
     * Only logs here, where the real init starts the SDK for the listed ad units.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init: " + appKey + " " + Arrays.toString(adUnits));
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        banner.load();
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) banner.destroy();
    }
}
