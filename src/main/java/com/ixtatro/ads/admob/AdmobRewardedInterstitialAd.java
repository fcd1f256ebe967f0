/*
 * Wraps one Google Mobile Ads rewarded interstitial ad unit with the same lifecycle as the
 * rewarded wrapper. load() requests an ad only when none is held and the loader state permits it.
 * On success, the callback stores the ad and registers full-screen and paid-event listeners that
 * report to the shared event bus using RewardedInterstitialAd labels. show() presents the ad,
 * reports earned rewards, then clears _ad, so isReady() turns false until a later load succeeds.
 * isPlaying marks the span from show() until dismissal or a failure to show.
 */
package com.ixtatro.ads.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.ixtatro.InvokerKt;
import com.ixtatro.ads.AdFormat;
import com.ixtatro.ads.AdLoaderState;
import com.ixtatro.ads.IRewardedInterstitialAd;

public class AdmobRewardedInterstitialAd implements IRewardedInterstitialAd {
    private static final String TAG = "RewardedInterstitialAd";
    /**
     * Public and updated from the full-screen callbacks; it is set in show() and reset by
     * dismissal or a show failure.
     */
    public boolean isPlaying = false;
    private AdLoaderState _loaderState;
    private Activity _activity;
    private String _placement;
    /**
     * Package-private; it holds the loaded ad only until show() consumes it.
     */
    RewardedInterstitialAd _ad;
    public AdmobRewardedInterstitialAd(Activity activity, String placement) {
        _activity = activity;
        _placement = placement;
        // The reload gate lives in this state object: load() writes lastLoadTime and retryCount
        // and reads isTimeout(); 10 is its constructor argument.
        _loaderState = new AdLoaderState(10);
    }
    @Override
    public void load() {
        // Skips the request when an ad is already loaded or the loader state's timeout has not yet
        // passed.
        if (!needToLoad()) {
            return;
        }

        // Recording the time before issuing the request means back-to-back load() calls are
        // throttled even while the first request is still in flight.
        _loaderState.lastLoadTime = System.currentTimeMillis();
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(_activity, _placement, adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                // These two labels are captured by every listener closure below, so later events
                // report the values read at load time.
                String network = AdMob.INSTANCE.getNetworkAlias(rewardedInterstitialAd.getResponseInfo());
                String placement = rewardedInterstitialAd.getAdUnitId();
                _ad = rewardedInterstitialAd;

                _ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdShowedFullScreenContent() {
                        InvokerKt.getEventBus().onRewardedInterstitialAdShowed(network, placement);
                    }

                    public void onAdImpression() {
                        InvokerKt.getEventBus().onAdImpression(network, placement, AdFormat.RewardedInterstitialAd.name(), AdMob.INSTANCE.getAdSourceId(rewardedInterstitialAd.getResponseInfo()));
                    }

                    public void onAdClicked() {
                        InvokerKt.getEventBus().onRewardedInterstitialAdClicked(network, placement);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        InvokerKt.getEventBus().onRewardedInterstitialAdDismissed(network, placement);
                        isPlaying = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        InvokerKt.getEventBus().onRewardedInterstitialAdFailedToShow(network, placement, AdMob.INSTANCE.formatError(adError));
                        isPlaying = false;
                    }
                });
                _ad.setOnPaidEventListener(adValue -> {
                    String precision = AdMob.INSTANCE.getPrecisionTypeName(adValue.getPrecisionType());
                    // The value in micros is converted to currency units, for example 250,000
                    // micros becomes 0.25, and it is tagged with the format name and precision.
                    InvokerKt.getEventBus().onAdRevenue(network, placement, AdFormat.RewardedInterstitialAd.name(), precision, adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000d);
                });

                InvokerKt.getEventBus().onRewardedInterstitialAdLoaded(network, placement);
                // Success clears the failure count that onAdFailedToLoad raises.
                _loaderState.retryCount = 0;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String network = AdMob.INSTANCE.getNetworkAlias(loadAdError.getResponseInfo());
                // Only the network alias comes from the error here; the placement is sent as an
                // empty string.
                InvokerKt.getEventBus().onRewardedInterstitialAdFailedToLoad(network, "", AdMob.INSTANCE.formatError(loadAdError));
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

        // Read now, because _ad is nulled right after show() and the reward callback fires later.
        String network = AdMob.INSTANCE.getNetworkAlias(_ad.getResponseInfo());
        String placement = _ad.getAdUnitId();
        _ad.show(_activity, rewardItem -> {
            InvokerKt.getEventBus().onRewardedInterstitialAdEarnedReward(network, placement, rewardItem.getType(), rewardItem.getAmount());
        });
        // Releasing the ad marks this wrapper as not ready, which lets needToLoad() pass once the
        // loader state times out.
        _ad = null;
        isPlaying = true;
    }

    @Override
    public boolean isReady() {
        return _ad != null;
    }

    public boolean needToLoad() {
        // Returns true only when no ad is held and isTimeout() also returns true.
        return !isReady() && _loaderState.isTimeout();
    }
}
