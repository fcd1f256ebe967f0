/*
 * Runs the AdMob formats end to end under Robolectric, with a RecordingProxy capturing every
 * engine callback as text. The first test starts the app, inits it and enables all six formats. It
 * then checks loads, the banner's effect on the engine's view, medium rectangle placement, a
 * rewarded show whose revenue reaches three analytics tags, and open ad suppression during an
 * interstitial. It ends with the privacy and debug calls and with disabling non-rewarded ads. The
 * second test builds one interstitial with an empty unit id to check the failure callback and the
 * retry back-off.
 */
package com.ixtatro

import android.util.DisplayMetrics
import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.ixtatro.ads.UniAds
import com.ixtatro.ads.admob.AdMob
import com.ixtatro.ads.admob.AdMobDaemon
import com.ixtatro.ads.admob.AdmobInterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Shared prefix of the ad unit ids; each expectation appends the per-format suffix.
     */
    private val unit = "ca-app-pub-3940256099942544/"

    @Test
    fun everyFormatLoadsShowsAndReports() {
        val controller = startApp()
        val activity = controller.get()
        val proxy = RecordingProxy()
        initIxtaTro(activity, activity.mUnityPlayer, proxy.proxy)
        val mainHeight = activity.mUnityPlayer.measuredHeight
        setBannerEnable(); setMediumRectangleEnable(); setInterstitialAdEnable()
        setRewardedAdEnable(); setRewardedInterstitialAdEnable(); setOpenAdEnable()
        // Twenty seconds of main-looper time let every enabled format finish its first load before
        // anything is checked.
        advance(20)

        // Only the first banner load is compared; any later loads in the list are ignored.
        assertEquals(listOf("triggerBannerLoaded(AdMob, ${unit}9214589741, 320, 50)"), proxy.named("triggerBannerLoaded").take(1))
        for (format in listOf("Interstitial", "Rewarded", "RewardedInterstitial", "Open")) {
            assertEquals(1, proxy.named("trigger${format}AdLoaded").size)
        }
        // the standalone banner shrinks the engine's view by its height, and gives it back
        assertTrue(isBannerVisible())
        val params = activity.mUnityPlayer.layoutParams as FrameLayout.LayoutParams
        // The 50 taken from the measured height matches the 50 px height reported in the banner's
        // loaded callback, and the top gravity keeps the view above the bottom banner.
        assertEquals(mainHeight - 50, params.height)
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, params.gravity)
        // a click on the banner and the user's return leave it shown, and the view shrunk
        val content = activity.findViewById<FrameLayout>(android.R.id.content)!!
        fun adView(unitId: String) = (0 until content.childCount).map { content.getChildAt(it) }
            .single { it is AdView && it.adUnitId == unit + unitId }
        val bannerView = adView("9214589741")
        // The listener is read from AdView's private adListener field so the test can replay
        // click, open and close directly.
        val listener = AdView::class.java.getDeclaredField("adListener").apply { isAccessible = true }.get(bannerView) as AdListener
        listener.onAdClicked(); listener.onAdOpened(); listener.onAdClosed()
        assertTrue(isBannerVisible())
        assertEquals(mainHeight - 50, activity.mUnityPlayer.layoutParams.height)
        hideBanner(); advance(1)
        assertFalse(isBannerVisible())
        destoryBanner(); advance(1)
        assertEquals(mainHeight, activity.mUnityPlayer.layoutParams.height)

        assertFalse(isMediumRectangleVisible())
        // on a screen of density 2.625 the rectangle and its margins scale by the whole density
        UniAds.displayMetrics = DisplayMetrics().apply { setTo(UniAds.displayMetrics); density = 2.625f }
        showMediumRectangleWithAnchors(10, -1, -1, 20); advance(1)
        assertTrue(isMediumRectangleVisible())
        val rect = AdMob.medRect!!
        val rectView = adView("6300978111")
        val rectParams = rectView.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.TOP or Gravity.RIGHT, rectParams.gravity)
        assertEquals(listOf(787, 656, 26, 52), listOf(rectParams.width, rectParams.height, rectParams.topMargin, rectParams.rightMargin))
        hideMediumRectangle(); advance(1)
        // Read from the AdmobBanner object itself rather than through the engine-facing visibility
        // check.
        assertFalse(rect.visible)

        // Clearing drops earlier callbacks so the list holds only this show. Reload callbacks that
        // follow are excluded by the Loaded filter below.
        proxy.calls.clear()
        assertTrue(isRewardedAdReady())
        showRewardedAd(); advance(2)
        val id = "AdMob, ${unit}5224354917"
        // The order is part of the check: showed, impression, revenue, reward, then dismissed.
        assertEquals(listOf("triggerRewardedAdShowed($id)", "triggerAdImpression($id, RewardedAd)",
            "triggerAdRevenue($id, RewardedAd, PRECISE, USD, 0.004)", "triggerRewardedAdEarnedReward($id, coins, 10)",
            "triggerRewardedAdDismissed($id)"), proxy.calls.filter { !it.contains("Loaded") })
        assertFalse(isRewardedAdReady())
        // the same revenue reached Adjust, Firebase and Meta
        assertTrue(logged("Adjust", "adformat=RewardedAd, precisionType=PRECISE, currencyCode=USD, revenue=0.004"))
        assertTrue(logged("FirebaseAnalytics", "ad_impression ad_unit_name=${unit}5224354917"))
        assertTrue(logged("AppEventsLogger", "logPurchase: 0.004"))

        // no open ad over a playing interstitial; one when the app comes back afterwards
        showInterstitialAd(); advance(0)
        // The interstitial is still showing when the app goes to the background for 800 ms and
        // returns, so no open ad may appear.
        controller.pause().stop(); advanceMillis(800); controller.restart().resume(); advance(0)
        assertTrue(proxy.named("triggerOpenAdShowed").isEmpty())
        // Two more seconds pass before the second background and return, which yields exactly one
        // open ad.
        advance(2)
        controller.pause().stop(); advanceMillis(800); controller.restart().resume(); advance(1)
        assertEquals(listOf("triggerOpenAdShowed(AdMob, ${unit}9257395921)"), proxy.named("triggerOpenAdShowed"))
        assertTrue(isRewardedInterstitialAdReady())
        showRewardedInterstitialAd(); advance(2)
        assertEquals(1, proxy.named("triggerRewardedInterstitialAdEarnedReward").size)

        assertTrue(isPrivacyOptionsRequired())
        assertTrue(showPrivacyOptionsForm()); advance(1)
        assertTrue(logged("UserMessagingPlatform", "privacy options form shown"))
        debugAds(activity); advance(1)
        assertTrue(logged("MobileAds", "ad inspector opened"))

        // Called on the object directly; the flags are checked on AdMobDaemon afterwards.
        AdMob.setNonRewardedAdsDisabled()
        assertFalse(AdMobDaemon.bannerEnable || AdMobDaemon.interstitialAdEnable || AdMobDaemon.openAdEnable)
        assertTrue(AdMobDaemon.rewardedAdEnable)
        assertFalse(isMediumRectangleVisible())
    }

    @Test
    fun failedLoadReportsAndBacksOff() {
        val activity = startActivity()
        val proxy = RecordingProxy()
        appProxy = proxy.proxy
        // An empty unit id fails the load. The callback carries an empty network and an empty
        // unit, followed by the error as [code] message.
        val ad = AdmobInterstitialAd(activity, "")
        ad.load(); advance(1)
        assertEquals(listOf("triggerInterstitialAdFailedToLoad(, , [1] Invalid ad unit id)"), proxy.calls)
        assertFalse(ad.isReady)
        // one failure: 5 s * 1 * 500 ms of back-off before the next try
        assertFalse(ad.needToLoad())
        pass(2.0)
        assertFalse(ad.needToLoad())
        pass(1.0)
        assertTrue(ad.needToLoad())
    }
}
