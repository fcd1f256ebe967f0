/* Stand-in for the Meta (Facebook) SDK (stubs/): logs what it is given; no server is reached. */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * The deferred link is the one setting facebook.deferredAppLink gives; without it there is none.
 */
public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        String link = System.getProperty("facebook.deferredAppLink", "");
        new Thread(() -> completionHandler.onDeferredAppLinkDataFetched(
                link.isEmpty() ? null : new AppLinkData(Uri.parse(link)))).start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public String getPromotionCode() {
        return targetUri.getQueryParameter("promo_code");
    }

    public String getRef() {
        return targetUri.getQueryParameter("ref");
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
