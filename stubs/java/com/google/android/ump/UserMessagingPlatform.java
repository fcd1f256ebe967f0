/* Stand-in for the consent SDK (stubs/): members this project calls, answered locally. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {
    private static final String TAG = "UserMessagingPlatform";
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new ConsentInformation();
        return consentInformation;
    }

    /**
     * Shows the form and reports its dismissal; without gathered consent information that says
     * the options are required, it answers with an error instead.
     */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        if (required) Log.i(TAG, "privacy options form shown on " + activity.getClass().getSimpleName());
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onConsentFormDismissed(required ? null : new FormError(3, "Privacy options are not required.")));
    }
}
