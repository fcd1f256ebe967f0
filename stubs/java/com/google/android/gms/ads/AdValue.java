/* Stand-in for the Google Mobile Ads SDK (stubs/): members this project calls, computed locally. */
package com.google.android.gms.ads;

/**
 * What one impression earned: settings gms.ads.valueMicros, gms.ads.currency and
 * gms.ads.precisionType (0 to 3).
 */
public class AdValue {
    public int getPrecisionType() {
        return Integer.parseInt(System.getProperty("gms.ads.precisionType", "3"));
    }

    public String getCurrencyCode() {
        return System.getProperty("gms.ads.currency", "USD");
    }

    public long getValueMicros() {
        return Long.parseLong(System.getProperty("gms.ads.valueMicros", "4000"));
    }
}
