/*
 * Acts as the single entry point for ads. init records which view hosts the main content and the
 * screen's display metrics, then initializes the mediation provider, which is always AdMob. Each
 * ad property asks that provider again on every read, so it returns whatever the provider holds at
 * that moment.
 */
package com.ixtatro.ads

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import androidx.core.view.ViewCompat
import com.ixtatro.ads.admob.AdMob

object UniAds {
    /**
     * Stays the activity's content root until init replaces it.
     */
    var mainViewResId = android.R.id.content
    var displayMetrics: DisplayMetrics? = null

    fun init(activity: Activity, mainContent: View) {
        // A view without an id reports a non-positive id such as View.NO_ID (-1), so it gets a
        // generated one that mainViewResId can hold.
        if(mainContent.id <= 0) {
            mainContent.setId(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    View.generateViewId()
                } else {
                    ViewCompat.generateViewId()
                }
            )
        }

        init(activity, mainContent.id)
    }

    fun init(activity: Activity, mainContentViewResId: Int) {
        // A later call overwrites both the stored view id and the metrics.
        mainViewResId = mainContentViewResId
        displayMetrics = getDisplayMetrics(activity)

        getMediationProvider()?.init(activity)
    }


    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        // Before Android R the metrics come from the default display; from R onward they are read
        // from resources instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.getResources().getDisplayMetrics()
        } else {
            val display = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(display)
            display
        }
    }

    fun getMediationProvider(): IMediationProvider? {
        return AdMob
    }
    val banner: IBanner?
        get() = getMediationProvider()?.getBanner()

    val mediumRectangle: IMediumRectangle?
        get() = getMediationProvider()?.getMedRect()

    val interstitialAd: IInterstitialAd?
        get() = getMediationProvider()?.getInterstitialAd()

    val rewardedAd: IRewardedAd?
        get() = getMediationProvider()?.getRewardedAd()

    val rewardedInterstitialAd: IRewardedInterstitialAd?
        get() = getMediationProvider()?.getRewardedInterstitialAd()

    val openAd: IOpenAd?
        get() = getMediationProvider()?.getOpenAd()


    private const val TAG = "UniAds"
}
