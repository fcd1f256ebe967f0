/* Stand-in for the consent SDK (stubs/): members this project calls, answered locally. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
