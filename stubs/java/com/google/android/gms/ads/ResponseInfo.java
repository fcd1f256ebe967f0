/* Stand-in for the Google Mobile Ads SDK (stubs/): members this project calls, computed locally. */
package com.google.android.gms.ads;

/**
 * Names the mediation adapter that served the ad: setting gms.ads.adapter (an adapter class name)
 * and gms.ads.adSourceId.
 */
public class ResponseInfo {
    private final String adapterClassName = System.getProperty("gms.ads.adapter", "com.google.ads.mediation.admob.AdMobAdapter");
    private final AdapterResponseInfo loaded = new AdapterResponseInfo(System.getProperty("gms.ads.adSourceId", "0"));

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loaded;
    }
}
