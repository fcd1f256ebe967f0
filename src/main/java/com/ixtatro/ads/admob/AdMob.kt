/*
 * Sets up Google Mobile Ads for the app. init first starts an asynchronous consent update through
 * the User Messaging Platform, then builds the network object and one ad object per format from
 * unit ids kept in string resources. Last, it registers AdMobDaemon on the process lifecycle. The
 * getters hand those objects to callers, and isInitialized asks the network object for the SDK's
 * state. setNonRewardedAdsDisabled clears the daemon's flags for the four non-rewarded formats,
 * destroys both banners and records the choice in saver. The remaining helpers forward error,
 * response and precision formatting to AdmobNetwork.
 */
package com.ixtatro.ads.admob

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.ResponseInfo
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.ixtatro.R
import com.ixtatro.ads.BannerStyle
import com.ixtatro.ads.IMediationProvider
import com.ixtatro.saver

/**
 * The AdMob mediation provider: one object per ad format, created by init and kept for the whole
 * session; every getter is null until init has run.
 */
object AdMob : IMediationProvider {
    private const val TAG = "AdMob"

    /**
     * Set only in init; while it is null, isInitialized compares null with true and returns false.
     */
    private var network: AdmobNetwork? = null
    /**
     * Kept from init so isPrivacyOptionsRequired can read the status later; before init the
     * null-safe comparison makes that check false.
     */
    private var consentInformation: ConsentInformation? = null

    /**
     * Each JvmName renames the Java getter (banner() instead of getBanner()), which would
     * otherwise clash on the JVM with the IMediationProvider override of the same name below.
     */
    @get:JvmName("banner") var banner: AdmobBanner? = null
        private set
    @get:JvmName("medRect") var medRect: AdmobBanner? = null
        private set
    @get:JvmName("interstitialAd") var interstitialAd: AdmobInterstitialAd? = null
        private set
    @get:JvmName("rewardedAd") var rewardedAd: AdmobRewardedAd? = null
        private set
    @get:JvmName("rewardedInterstitialAd") var rewardedInterstitialAd: AdmobRewardedInterstitialAd? = null
        private set
    @get:JvmName("openAd") var openAd: AdmobOpenAd? = null
        private set

    override fun init(activity: Activity) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // Both callbacks only log, so the ad objects below are built without waiting for the
        // consent result.
        consentInformation?.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(),
            { Log.i(TAG, "consent information updated") },
            { error -> Log.w(TAG, "consent information: [${error.errorCode}] ${error.message}") })

        network = AdmobNetwork(activity)

        banner = AdmobBanner(activity, activity.getString(R.string.ADMOB_BANNER),
            BannerStyle.newAdaptive(BannerStyle.ADAPTIVE_STANDALONE_BOTTOM, 1f))
        // Same AdmobBanner class as the standalone banner, differing only in unit id and style.
        medRect = AdmobBanner(activity, activity.getString(R.string.ADMOB_MEDIUM_RECTANGLE), BannerStyle.newMediumRectangle())
        interstitialAd = AdmobInterstitialAd(activity, activity.getString(R.string.ADMOB_INTERSTITIAL))
        rewardedAd = AdmobRewardedAd(activity, activity.getString(R.string.ADMOB_REWARDED))
        rewardedInterstitialAd = AdmobRewardedInterstitialAd(activity, activity.getString(R.string.ADMOB_REWARDED_INTERSTITIAL))
        openAd = AdmobOpenAd(activity, activity.getString(R.string.ADMOB_OPEN_AD))

        // Enabled formats load while the app is in front, and the open ad shows when it comes back.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AdMobDaemon)
    }

    /**
     * Only the flags are cleared for the interstitial and open ad; those objects stay alive. The
     * rewarded and rewarded-interstitial flags are left as they are, and both banner fields keep
     * pointing at the destroyed objects.
     */
    override fun setNonRewardedAdsDisabled() {
        AdMobDaemon.bannerEnable = false
        AdMobDaemon.mediumRectangleEnable = false
        AdMobDaemon.interstitialAdEnable = false
        AdMobDaemon.openAdEnable = false
        banner?.destory()
        medRect?.destory()
        saver.disableNonRewardedAds = true
    }

    override fun getBanner() = banner
    override fun getMedRect() = medRect
    override fun getInterstitialAd() = interstitialAd
    override fun getRewardedAd() = rewardedAd
    override fun getRewardedInterstitialAd() = rewardedInterstitialAd
    override fun getOpenAd() = openAd

    override fun debug(activity: Activity) {
        // Any error from opening the inspector is only logged, in the same [code] message form as
        // formatError.
        MobileAds.openAdInspector(activity) { error ->
            if (error != null) Log.e(TAG, "debug: ${formatError(error)}")
        }
    }

    override fun isInitialized() = network?.hasInitialized() == true

    override fun isPrivacyOptionsRequired() =
        consentInformation?.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    override fun showPrivacyOptionsForm(activity: Activity) {
        // A failure is logged and not reported back to the caller.
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { error ->
            if (error != null) Log.w(TAG, "showPrivacyOptionsForm: [${error.errorCode}] ${error.message}")
        }
    }

    /**
     * Thin forwards to AdmobNetwork. For example, an error with code 3 and message No fill formats
     * as "[3] No fill", and precision types 0 to 3 name UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED and
     * PRECISE, with any other value named Invalid.
     */
    fun formatError(adError: AdError): String = AdmobNetwork.formatError(adError)

    fun getNetworkAlias(responseInfo: ResponseInfo?): String? = AdmobNetwork.getNetworkAlias(responseInfo)

    fun getAdSourceId(responseInfo: ResponseInfo?): String? = AdmobNetwork.getAdSourceId(responseInfo)

    fun getPrecisionTypeName(precisionType: Int): String = AdmobNetwork.getPrecisionTypeName(precisionType)
}
