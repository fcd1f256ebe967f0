/*
 * Static helpers that read app and device details from a Context and from Build. They cover a
 * formatted user-agent string, the installed version name, and the OS release.
 */
package com.melvitix.shootingworld3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class Utils {
    public static String getGoogleConversionUserAgent(Context context) {
        // The result has the form package/1.0.0 (Android release; locale; model; Build/id). The
        // version part is the fixed literal, not getAppVersion's value.
        return String.format("%s/%s (%s; %s; %s; %s)",
               context.getPackageName(),
                "1.0.0",
                "Android " + Build.VERSION.RELEASE,
                Locale.getDefault(),
                Build.MODEL,
                "Build/"+Build.ID);
    }
    public static String getAppVersion(Context context) {
        // Returns an empty string when the package lookup throws NameNotFoundException.
        String result = "";
        try {
            result = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
