/*
 * Loads and shows one AdMob interstitial at a time for a fixed ad unit, reporting load, show,
 * click, impression, dismissal and revenue events to the event bus. load() makes a request only
 * when no ad is held and the AdLoaderState backoff has elapsed. A successful load stores the ad
 * and resets the retry count; a failure increments it. show() passes the stored ad to the SDK and
 * drops the reference, so each loaded ad is shown once. isPlaying stays true from show() until the
 * ad is dismissed or fails to show.
 */
package com.ixtatro.ads.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixtatro.InvokerKt;
import com.ixtatro.ads.AdFormat;
import com.ixtatro.ads.AdLoaderState;
import com.ixtatro.ads.IInterstitialAd;

public class AdmobInterstitialAd implements IInterstitialAd {
    private static final String TAG = "AdmobInterstitialAd";
    private Activity _activity;
    InterstitialAd _ad;
    public boolean isPlaying = false;
    private String _placement;
    private AdLoaderState _loaderState;

    public AdmobInterstitialAd(Activity activity, String placement) {
        _activity = activity;
        _placement = placement;
        // 5-second base backoff: after n consecutive failures, the wait is n times 2.5 s from the
        // last attempt's start.
        _loaderState = new AdLoaderState(5);
    }

    @Override
    public void load() {
        if (!needToLoad()) return;
        // Stamped before the request, so the backoff counts from when this attempt began.
        _loaderState.lastLoadTime = System.currentTimeMillis();

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(_activity, _placement, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Network and placement are captured once here and reused by every callback of
                // this ad.
                String network = AdMob.INSTANCE.getNetworkAlias(interstitialAd.getResponseInfo());
                String placement = interstitialAd.getAdUnitId();

                _ad = interstitialAd;

                _ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        InvokerKt.getEventBus().onInterstitialAdShowed(network, placement);
                    }

                    @Override
                    public void onAdImpression() {
                        InvokerKt.getEventBus().onAdImpression(network, placement, AdFormat.InterstitialAd.name(), AdMob.INSTANCE.getAdSourceId(interstitialAd.getResponseInfo()));
                    }

                    @Override
                    public void onAdClicked() {
                        InvokerKt.getEventBus().onInterstitialAdClicked(network, placement);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        InvokerKt.getEventBus().onInterstitialAdDismissed(network, placement);
                        isPlaying = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        InvokerKt.getEventBus().onInterstitialAdFailedToShow(network, placement, AdMob.INSTANCE.formatError(adError));
                        isPlaying = false;
                    }
                });

                _ad.setOnPaidEventListener(adValue -> InvokerKt.getEventBus().onAdRevenue(network, placement, AdFormat.InterstitialAd.name(), AdMob.INSTANCE.getPrecisionTypeName(adValue.getPrecisionType())
                        , adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0));

                // Reported after the callbacks and the paid listener are attached, so a show()
                // made in response already has them.
                InvokerKt.getEventBus().onInterstitialAdLoaded(network, placement);

                _loaderState.retryCount = 0;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String network = AdMob.INSTANCE.getNetworkAlias(loadAdError.getResponseInfo());

                // Placement is empty on failure; only the network alias from the error's response
                // info is passed.
                InvokerKt.getEventBus().onInterstitialAdFailedToLoad(network, "", AdMob.INSTANCE.formatError(loadAdError));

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
        // Clearing the reference makes isReady() false. Since success reset the retry count,
        // needToLoad() allows a new request right away.
        _ad = null;
        isPlaying = true;
    }

    @Override
    public boolean isReady() {
        return _ad != null;
    }

    public boolean needToLoad() {
        // True only when no ad is held and the backoff deadline has passed.
        return !isReady() && _loaderState.isTimeout();
    }

}
