/*
 * Wraps one Google Mobile Ads rewarded ad unit. load() requests an ad only when none is held and
 * the loader state allows a new attempt. Its callback stores the ad and attaches full-screen and
 * paid-event listeners, and each listener forwards its event to the shared event bus. show()
 * presents the stored ad and then drops it, so _ad is the only readiness signal and the next
 * load() can fetch a replacement. isPlaying turns true when show() hands the ad off and false when
 * the ad is dismissed or fails to show.
 */
package com.ixtatro.ads.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixtatro.InvokerKt;
import com.ixtatro.ads.AdFormat;
import com.ixtatro.ads.AdLoaderState;
import com.ixtatro.ads.IRewardedAd;

public class AdmobRewardedAd implements IRewardedAd {
    private static final String TAG = "AdmobRewardedAd";
    /**
     * Public and written from the full-screen callbacks; it is true from show() until dismissal or
     * a show failure.
     */
    public boolean isPlaying = false;
    private AdLoaderState _loaderState;
    private Activity _activity;
    private String _placement;
    /**
     * Package-private; it is non-null only between a successful load callback and the next show().
     */
    RewardedAd _ad;
    public AdmobRewardedAd(Activity activity, String placement) {
        _activity = activity;
        _placement = placement;
        // The loader state gates reloads through isTimeout() and carries lastLoadTime and
        // retryCount; 10 is simply its constructor argument.
        _loaderState = new AdLoaderState(10);
    }
    @Override
    public void load() {
        // Returns early while an ad is already held or the loader state rejects a new attempt, so
        // repeated calls don't stack requests.
        if (!needToLoad()) {
            return;
        }

        // The time is stamped when the request starts, not when it completes, so a still-pending
        // request also counts toward the timeout gate.
        _loaderState.lastLoadTime = System.currentTimeMillis();
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(_activity, _placement, adRequest,new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // Network alias and unit id are captured once here and reused by every listener
                // below, so all events for this ad carry the same labels.
                String network = AdMob.INSTANCE.getNetworkAlias(rewardedAd.getResponseInfo());
                String placement = rewardedAd.getAdUnitId();
                _ad = rewardedAd;

                _ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        InvokerKt.getEventBus().onRewardedAdShowed(network, placement);
                    }

                    public void onAdImpression() {
                        InvokerKt.getEventBus().onAdImpression(network, placement, AdFormat.RewardedAd.name(), AdMob.INSTANCE.getAdSourceId(rewardedAd.getResponseInfo()));
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        InvokerKt.getEventBus().onRewardedAdDismissed(network, placement);
                        isPlaying = false;
                    }

                    public void onAdClicked() {
                        InvokerKt.getEventBus().onRewardedAdClicked(network, placement);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        InvokerKt.getEventBus().onRewardedAdFailedToShow(network, placement, AdMob.INSTANCE.formatError(adError));
                        isPlaying = false;
                    }
                });
                _ad.setOnPaidEventListener(adValue -> {
                    String precision = AdMob.INSTANCE.getPrecisionTypeName(adValue.getPrecisionType());
                    // Revenue arrives in micros, and dividing by 1000000d gives currency units:
                    // 1,500,000 micros becomes 1.5.
                    InvokerKt.getEventBus().onAdRevenue(network, placement, AdFormat.RewardedAd.name(), precision, adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000d);
                });

                InvokerKt.getEventBus().onRewardedAdLoaded(network, placement);
                // A successful load resets the retry counter that onAdFailedToLoad increments.
                _loaderState.retryCount = 0;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String network = AdMob.INSTANCE.getNetworkAlias(loadAdError.getResponseInfo());
                // The placement argument is sent as an empty string on this path.
                InvokerKt.getEventBus().onRewardedAdFailedToLoad(network, "", AdMob.INSTANCE.formatError(loadAdError));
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

        // The labels are read before _ad is cleared below, because the reward lambda runs later
        // and can no longer reach them through _ad.
        String network = AdMob.INSTANCE.getNetworkAlias(_ad.getResponseInfo());
        String placement = _ad.getAdUnitId();
        _ad.show(_activity, rewardItem -> {
            InvokerKt.getEventBus().onRewardedAdEarnedReward(network, placement, rewardItem.getType(), rewardItem.getAmount());
        });
        // Clearing the reference makes isReady() false, which lets the next load() request a fresh
        // ad; the shown ad keeps the listeners set at load time.
        _ad = null;
        isPlaying = true;
    }

    @Override
    public boolean isReady() {
        return _ad != null;
    }

    public boolean needToLoad() {
        // Both conditions must hold: no ad in hand, and the loader state's isTimeout() returns
        // true.
        return !isReady() && _loaderState.isTimeout();
    }
}
