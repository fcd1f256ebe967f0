/* Stand-in for the Google Mobile Ads SDK (stubs/): members this project calls, computed locally. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * What the full-screen formats share: a load answers after a moment on the main looper, with the
 * ad for a unit id or an error for an empty one; showing reports showed, impression, the paid
 * event, the reward where there is one, then dismissal.
 */
public abstract class FullScreenStandIn {
    static final long LOAD_MILLIS = 500;
    static final long SHOW_MILLIS = 1000;

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    protected FullScreenStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <AdT> void answerLoad(String adUnitId, AdLoadCallback<AdT> callback, AdT ad) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            LoadAdError error = loadError(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(ad);
            }
        }, LOAD_MILLIS);
    }

    /** The answer to a load of every format: an error for an empty unit id, else none. */
    static LoadAdError loadError(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError(1, "Invalid ad unit id", null) : null;
    }

    protected void present(OnUserEarnedRewardListener rewardListener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paidListener != null) paidListener.onPaidEvent(new AdValue());
            if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return System.getProperty("gms.ads.rewardType", "coins");
                }

                @Override
                public int getAmount() {
                    return Integer.parseInt(System.getProperty("gms.ads.rewardAmount", "10"));
                }
            });
        });
        main.postDelayed(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        }, SHOW_MILLIS);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }
}
