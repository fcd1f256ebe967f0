/*
 * Loads and shows one AdMob app open ad for a fixed ad unit and reports its lifecycle and revenue
 * to the event bus. The screen orientation is fixed at construction and sent with every request.
 * load() uses a 20-second backoff base and requests only when no usable ad is held. A held ad
 * stays usable for four hours from the start of its load. show() uses the ad once and drops it,
 * and isPlaying tracks the time from show() until the ad is dismissed or fails to show.
 */
package com.ixtatro.ads.admob;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ixtatro.InvokerKt;
import com.ixtatro.ads.AdFormat;
import com.ixtatro.ads.AdLoaderState;
import com.ixtatro.ads.IOpenAd;

public class AdmobOpenAd implements IOpenAd {
    private static final String TAG = "AdmobOpenAd";
    private final Activity _activity;
    private final String _placement;
    AppOpenAd _ad;
    public boolean isPlaying = false;
    private final AdLoaderState _loaderState;
    private final int _orientation;

    public AdmobOpenAd(Activity activity, String placement) {
        _activity = activity;
        _placement = placement;
        // App open ad orientation: 1 = portrait, 2 = landscape
        _orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        // Base of 20 seconds: each consecutive failure adds 10 s, so two failures delay the next
        // attempt by 20 s from the last start.
        _loaderState = new AdLoaderState(20);
    }

    @Override
    public void load() {
        if (!needToLoad()) return;
        _loaderState.lastLoadTime = System.currentTimeMillis();

        AdRequest adRequest = new AdRequest.Builder().build();

        // The orientation captured in the constructor is sent with every request; a later rotation
        // does not change it.
        AppOpenAd.load(_activity, this._placement, adRequest, _orientation, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                String network = AdMob.INSTANCE.getNetworkAlias(appOpenAd.getResponseInfo());
                String placement = appOpenAd.getAdUnitId();

                // Network and placement above are captured once and shared by all callbacks of
                // this ad.
                _ad = appOpenAd;

                _ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        InvokerKt.getEventBus().onOpenAdShowed(network, placement);
                    }

                    @Override
                    public void onAdImpression() {
                        InvokerKt.getEventBus().onAdImpression(network, placement, AdFormat.OpenAd.name(), AdMob.INSTANCE.getAdSourceId(appOpenAd.getResponseInfo()));
                    }

                    @Override
                    public void onAdClicked() {
                        InvokerKt.getEventBus().onOpenAdClicked(network, placement);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        InvokerKt.getEventBus().onOpenAdDismissed(network, placement);
                        isPlaying = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        InvokerKt.getEventBus().onOpenAdFailedToShow(network, placement, AdMob.INSTANCE.formatError(adError));
                        isPlaying = false;
                    }
                });

                _ad.setOnPaidEventListener(adValue -> InvokerKt.getEventBus().onAdRevenue(network, placement, AdFormat.OpenAd.name(), AdMob.INSTANCE.getPrecisionTypeName(adValue.getPrecisionType())
                        , adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0));

                InvokerKt.getEventBus().onOpenAdLoaded(network, placement);

                // Success clears the backoff, so once this ad is shown or expires, a new load can
                // start immediately.
                _loaderState.retryCount = 0;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String network = AdMob.INSTANCE.getNetworkAlias(loadAdError.getResponseInfo());

                // Placement is left empty on failure.
                InvokerKt.getEventBus().onOpenAdFailedToLoad(network, "", AdMob.INSTANCE.formatError(loadAdError));

                _loaderState.retryCount++;
            }
        });
    }

    @Override
    public void show() {
        if (!isReady()) {
            Log.e(TAG, "show: ad is null.");
            return;
        }
        _ad.show(_activity);
        // Dropping the reference after showing means each loaded ad is shown once.
        _ad = null;
        isPlaying = true;
    }

    @Override
    public boolean isReady() {
        // An ad counts as ready for 4 hours (14,400,000 ms), measured from when its load request
        // started, not from when it arrived.
        return _ad != null && System.currentTimeMillis() - _loaderState.lastLoadTime < 4 * 60 * 60 * 1000L;
    }

    public boolean needToLoad() {
        // After the 4-hour window, isReady() is false even though _ad is still held, so load() may
        // fetch a replacement that overwrites it.
        return !isReady() && _loaderState.isTimeout();
    }

}
