/*
 * Checks that a blacklisted device name stops all ad setup. The device is set before the app
 * starts, and initUniAds logs the upper-cased name and returns without creating any AdMob object.
 * Banner, interstitial and rewarded calls then have nothing to act on. The IronSource banner also
 * leaves the engine's view directly in the content frame.
 */
package com.ixtatro

import com.ixtatro.ads.admob.AdMob
import com.melvitix.shootingworld3.IronSourceHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BlacklistTest {
    @Test
    fun blacklistedDeviceGetsNoAdsAndNoIronSourceBanner() {
        ShadowBuild.setDevice("hwatu-qg")
        val activity = startApp().get()
        initUniAds(activity, activity.mUnityPlayer)
        IronSourceHelper.showBanner(activity)
        advance(10)

        assertTrue(ShadowLog.getLogsForTag("InvokerKt").any { it.msg == "init: Disable UniAds. HWATU-QG in blacklist." })
        assertNull(AdMob.banner)
        assertFalse(isBannerVisible())
        assertFalse(isInterstitialAdReady())
        showRewardedAd()
        advance(1)
        assertSame(activity.findViewById(android.R.id.content), activity.mUnityPlayer.parent)
    }
}
