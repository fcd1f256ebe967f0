/*
 * Turns callbacks about ad lifecycle, ad revenue, attribution, remote config and the user id into
 * calls on the Unity-facing appProxy, and copies some of them to analytics agents first. Every
 * receiver it uses is a top-level singleton declared in Invoker.kt. Because of that, nothing here
 * works until initIxtaTro has assigned the lateinit appProxy; an earlier call throws
 * UninitializedPropertyAccessException. Most methods pass their arguments on unchanged in a single
 * line. onAdRevenue fans out to five receivers, and onGoogleConversionFirstOpenEventSent parses a
 * JSON reply into a media-source event. The class holds no state besides its log tag.
 */
package com.ixtatro

import android.util.Log
import org.json.JSONObject

class EventBus {
    /**
     * Shadows the top-level TAG in Invoker.kt, so log lines from this class carry "EventBus"
     * rather than "InvokerKt".
     */
    private val TAG = "EventBus"

    /**
     * Only adjustAgent hears about the deferred link; Unity is not told about it here.
     */
    fun onDeferredAppLinkDataFetched(targetUri: String) {
        adjustAgent.logFBDeeplink(targetUri)
    }

    /**
     * When attributed is false the whole reply is ignored: nothing is logged to Adjust and nothing
     * reaches Unity.
     */
    fun onGoogleConversionFirstOpenEventSent(attributed: Boolean, response: String) {
        if (attributed) {
            // Runs before any parsing, so Adjust receives the raw reply even when the JSON below
            // is malformed and no media-source event follows.
            adjustAgent.logGoogleConversion(response)
            try {
                val adEvents = JSONObject(response).getJSONArray("ad_events")
                // Reads the last entry; with three ad_events, index 2 is used. An empty array asks
                // for index -1, which throws JSONException and lands in the catch below.
                val event = adEvents.getJSONObject(adEvents.length() - 1)
                appProxy.triggerMediaSourceTracked(
                    "Google",
                    event.getString("campaign_id"),
                    event.getString("campaign_name"),
                    event.getString("ad_group_id"),
                    event.getString("ad_group_name"),
                    event.getString("creative_id").let {
                        // getString returns the text "null" for a JSON null, so that text becomes
                        // an empty string. creative_name is handled differently: it is optional
                        // and defaults to empty when the key is absent.
                        if (it == "null") "" else it
                    },
                    if (event.has("creative_name")) event.getString("creative_name") else ""
                )
            } catch (e: Exception) {
                // A non-JSON reply, a missing ad_events array or a missing campaign, ad-group or
                // creative_id key skips triggerMediaSourceTracked entirely, and this log line is
                // the only trace.
                Log.e(TAG, "onGoogleConversionFirstOpenEventSent: ", e)
            }
        }
    }

    fun onNetworkInitialized() {
        appProxy.triggerNetworkInitialized()
    }

    /**
     * adsourceId may be null and goes only to Adjust; appProxy receives just network, placement
     * and format.
     */
    fun onAdImpression(network: String, placement: String, adformat: String, adsourceId: String?) {
        Log.i(TAG, "onAdImpression: $network, $placement, $adformat, $adsourceId")
        adjustAgent.logAdImpression(network, placement, adformat, adsourceId)
        appProxy.triggerAdImpression(network, placement, adformat)
    }

    /**
     * One revenue report reaches Adjust, Firebase, googleARO, Meta and then Unity, in that order.
     * If an earlier receiver throws, the later ones are not reached. Firebase gets no
     * precisionType, and Meta gets only currency and amount.
     */
    fun onAdRevenue(network: String, adUnitId: String, adformat: String, precisionType: String, currencyCode: String, revenue: Double) {
        Log.i(TAG, "onAdRevenue: $network, $adUnitId, $adformat, $precisionType, $currencyCode, $revenue")
        adjustAgent.logAdRevenue(network, adUnitId, adformat, precisionType, currencyCode, revenue)
        firebaseAgent.logAdImpression(network, adUnitId, adformat, currencyCode, revenue)
        googleARO.onPaidEvent(precisionType, revenue)
        metaAgent.logAdRevenue(currencyCode, revenue)
        appProxy.triggerAdRevenue(network, adUnitId, adformat, precisionType, currencyCode, revenue)
    }

    fun onBannerLoaded(network: String, placement: String, pixelWidth: Int, pixelHeight: Int) {
        appProxy.triggerBannerLoaded(network, placement, pixelWidth, pixelHeight)
    }

    fun onBannerFailedToLoad(network: String, placement: String, error: String) {
        appProxy.triggerBannerFailedToLoad(network, placement, error)
    }

    fun onBannerOpened(network: String, placement: String) {
        appProxy.triggerBannerOpened(network, placement)
    }

    fun onBannerClicked(network: String, placement: String) {
        appProxy.triggerBannerClicked(network, placement)
    }

    fun onBannerClosed(network: String, placement: String) {
        appProxy.triggerBannerClosed(network, placement)
    }

    fun onInterstitialAdLoaded(network: String, placement: String) {
        appProxy.triggerInterstitialAdLoaded(network, placement)
    }

    fun onInterstitialAdFailedToLoad(network: String, placement: String, error: String) {
        appProxy.triggerInterstitialAdFailedToLoad(network, placement, error)
    }

    fun onInterstitialAdShowed(network: String, placement: String) {
        appProxy.triggerInterstitialAdShowed(network, placement)
    }

    fun onInterstitialAdFailedToShow(network: String, placement: String, error: String) {
        appProxy.triggerInterstitialAdFailedToShow(network, placement, error)
    }

    fun onInterstitialAdClicked(network: String, placement: String) {
        appProxy.triggerInterstitialAdClicked(network, placement)
    }

    fun onInterstitialAdDismissed(network: String, placement: String) {
        appProxy.triggerInterstitialAdDismissed(network, placement)
    }

    fun onRewardedAdLoaded(network: String, placement: String) {
        appProxy.triggerRewardedAdLoaded(network, placement)
    }

    fun onRewardedAdFailedToLoad(network: String, placement: String, error: String) {
        appProxy.triggerRewardedAdFailedToLoad(network, placement, error)
    }

    fun onRewardedAdShowed(network: String, placement: String) {
        appProxy.triggerRewardedAdShowed(network, placement)
    }

    fun onRewardedAdFailedToShow(network: String, placement: String, error: String) {
        appProxy.triggerRewardedAdFailedToShow(network, placement, error)
    }

    fun onRewardedAdClicked(network: String, placement: String) {
        appProxy.triggerRewardedAdClicked(network, placement)
    }

    fun onRewardedAdDismissed(network: String, placement: String) {
        appProxy.triggerRewardedAdDismissed(network, placement)
    }

    /**
     * rewardType and amount are forwarded unchanged; no analytics agent sees the reward here.
     */
    fun onRewardedAdEarnedReward(network: String, placement: String, rewardType: String, amount: Int) {
        appProxy.triggerRewardedAdEarnedReward(network, placement, rewardType, amount)
    }

    fun onRewardedInterstitialAdLoaded(network: String, placement: String) {
        appProxy.triggerRewardedInterstitialAdLoaded(network, placement)
    }

    fun onRewardedInterstitialAdFailedToLoad(network: String, placement: String, error: String) {
        appProxy.triggerRewardedInterstitialAdFailedToLoad(network, placement, error)
    }

    fun onRewardedInterstitialAdShowed(network: String, placement: String) {
        appProxy.triggerRewardedInterstitialAdShowed(network, placement)
    }

    fun onRewardedInterstitialAdFailedToShow(network: String, placement: String, error: String) {
        appProxy.triggerRewardedInterstitialAdFailedToShow(network, placement, error)
    }

    fun onRewardedInterstitialAdClicked(network: String, placement: String) {
        appProxy.triggerRewardedInterstitialAdClicked(network, placement)
    }

    fun onRewardedInterstitialAdDismissed(network: String, placement: String) {
        appProxy.triggerRewardedInterstitialAdDismissed(network, placement)
    }

    fun onRewardedInterstitialAdEarnedReward(network: String, placement: String, rewardType: String, amount: Int) {
        appProxy.triggerRewardedInterstitialAdEarnedReward(network, placement, rewardType, amount)
    }

    fun onOpenAdLoaded(network: String, placement: String) {
        appProxy.triggerOpenAdLoaded(network, placement)
    }

    fun onOpenAdFailedToLoad(network: String, placement: String, error: String) {
        appProxy.triggerOpenAdFailedToLoad(network, placement, error)
    }

    fun onOpenAdShowed(network: String, placement: String) {
        appProxy.triggerOpenAdShowed(network, placement)
    }

    fun onOpenAdFailedToShow(network: String, placement: String, error: String) {
        appProxy.triggerOpenAdFailedToShow(network, placement, error)
    }

    fun onOpenAdClicked(network: String, placement: String) {
        appProxy.triggerOpenAdClicked(network, placement)
    }

    fun onOpenAdDismissed(network: String, placement: String) {
        appProxy.triggerOpenAdDismissed(network, placement)
    }

    /**
     * The configuration is handed over as the raw JSON string, with no parsing on this side.
     */
    fun onRemoteConfigFetched(jsonCfgs: String) {
        appProxy.triggerRemoteConfigFetched(jsonCfgs)
    }

    /**
     * Goes only to Unity; none of the data agents receives the user id from this method.
     */
    fun onUserIdAvailable(userId: String) {
        appProxy.triggerUserIdAvailable(userId)
    }
}
