/*
 * Contract for an ad backend that is initialized with an Activity and hands out an object per ad
 * format, or null. It also exposes debugging and a privacy-options form.
 */
package com.ixtatro.ads

import android.app.Activity

interface IMediationProvider {
    fun init(activity: Activity)
    fun setNonRewardedAdsDisabled()
    fun getBanner(): IBanner?
    fun getMedRect(): IMediumRectangle?
    fun getInterstitialAd(): IInterstitialAd?
    fun getRewardedAd(): IRewardedAd?
    fun getRewardedInterstitialAd(): IRewardedInterstitialAd?
    fun getOpenAd(): IOpenAd?


    fun debug(activity: Activity)
    fun isInitialized(): Boolean

    fun isPrivacyOptionsRequired(): Boolean


    fun showPrivacyOptionsForm(activity: Activity)
}
