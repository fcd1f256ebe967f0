/* Stand-in for the Google Mobile Ads SDK (stubs/): members this project calls, computed locally. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
