/*
 * Declares the callbacks an implementer receives for purchases, startup data and ad lifecycle
 * events. Every ad callback takes the ad network name and the unit first, then event data such as
 * sizes, error text or reward details. The callbacks come in groups: banner, interstitial,
 * rewarded interstitial, rewarded and app open formats. Purchase results arrive as an identifier,
 * a product-details string or an integer response code.
 */
package com.ixtatro;

public interface IAppProxy {
    void onPurchasesUpdated(String transId);
    void onProductDetailsListResponse(String data);
    void onPurchaseCompleted(String productId);
    /**
     * A failed purchase is reported only by its integer response code, with no message text.
     */
    void onPurchaseErrorOccurred(int responseCode);

    void triggerNetworkInitialized();
    void triggerRemoteConfigFetched(String config);
    void triggerUserIdAvailable(String userId);

    /**
     * Precision and currency are passed as strings next to a numeric value, so callers get the raw
     * pieces rather than one formatted amount.
     */
    void triggerAdRevenue(String network, String unit, String format, String precision, String currency, double value);
    void triggerAdImpression(String network, String unit, String format);
    /**
     * Takes five attribution fields after the network and unit: source, medium, campaign, content
     * and term.
     */
    void triggerMediaSourceTracked(String network, String unit, String source, String medium, String campaign, String content, String term);

    void triggerBannerLoaded(String network, String unit, int width, int height);
    void triggerBannerFailedToLoad(String network, String unit, String errorMessage);
    void triggerBannerOpened(String network, String unit);
    void triggerBannerClosed(String network, String unit);
    void triggerBannerClicked(String network, String unit);

    void triggerInterstitialAdLoaded(String network, String unit);
    void triggerInterstitialAdShowed(String network, String unit);
    void triggerInterstitialAdFailedToLoad(String network, String unit, String errorMessage);
    void triggerInterstitialAdFailedToShow(String network, String unit, String errorMessage);
    void triggerInterstitialAdDismissed(String network, String unit);
    void triggerInterstitialAdClicked(String network, String unit);

    void triggerRewardedInterstitialAdLoaded(String network, String unit);
    void triggerRewardedInterstitialAdShowed(String network, String unit);
    void triggerRewardedInterstitialAdFailedToLoad(String network, String unit, String errorMessage);
    void triggerRewardedInterstitialAdFailedToShow(String network, String unit, String errorMessage);
    void triggerRewardedInterstitialAdDismissed(String network, String unit);
    /**
     * Rewarded formats add the reward's type name and its integer amount to the usual network and
     * unit.
     */
    void triggerRewardedInterstitialAdEarnedReward(String network, String unit, String rewardType, int rewardAmount);
    void triggerRewardedInterstitialAdClicked(String network, String unit);

    void triggerRewardedAdLoaded(String network, String unit);
    void triggerRewardedAdShowed(String network, String unit);
    void triggerRewardedAdFailedToLoad(String network, String unit, String errorMessage);
    void triggerRewardedAdFailedToShow(String network, String unit, String errorMessage);
    void triggerRewardedAdDismissed(String network, String unit);
    void triggerRewardedAdEarnedReward(String network, String unit, String rewardType, int rewardAmount);
    void triggerRewardedAdClicked(String network, String unit);

    void triggerOpenAdLoaded(String network, String unit);
    void triggerOpenAdShowed(String network, String unit);
    void triggerOpenAdFailedToLoad(String network, String unit, String errorMessage);
    void triggerOpenAdFailedToShow(String network, String unit, String errorMessage);
    void triggerOpenAdDismissed(String network, String unit);
    void triggerOpenAdClicked(String network, String unit);

}
