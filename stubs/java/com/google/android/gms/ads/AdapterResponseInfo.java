/* Stand-in for the Google Mobile Ads SDK (stubs/): members this project calls, computed locally. */
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceId;

    AdapterResponseInfo(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public String getAdSourceId() {
        return adSourceId;
    }
}
