/* Stand-in for the IronSource SDK (stubs/): members this project calls, answered locally. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * A load answers after a moment: a banner of the size asked, laid out before the listener hears of
 * it, or no fill when setting ironsource.noFill is true.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private static final String TAG = "IronSource";
    private static final long LOAD_MILLIS = 500;
    private static final long LAYOUT_MILLIS = 100;

    private final ISBannerSize size;
    private BannerListener listener;
    private boolean destroyed;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    void load() {
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(() -> {
            if (destroyed || listener == null) return;
            if (Boolean.getBoolean("ironsource.noFill")) {
                Log.i(TAG, "banner: no fill");
                listener.onBannerAdLoadFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            // A plain coloured view, sized in pixels from the dp size, stands in for the creative
            // the real layout would show from a served ad.
            float density = getResources().getDisplayMetrics().density;
            View ad = new View(getContext());
            ad.setBackgroundColor(Color.rgb(255, 200, 0));
            addView(ad, new LayoutParams(Math.round(size.width * density), Math.round(size.height * density), Gravity.CENTER));
            Log.i(TAG, "banner loaded: " + size.width + "x" + size.height + " dp");
            main.postDelayed(() -> {
                if (!destroyed) listener.onBannerAdLoaded();
            }, LAYOUT_MILLIS);
        }, LOAD_MILLIS);
    }

    void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
