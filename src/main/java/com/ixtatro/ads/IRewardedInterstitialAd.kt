package com.ixtatro.ads

/**
 * Callers should check isReady before show, since loading is asynchronous.
 */
interface IRewardedInterstitialAd {
    fun isReady(): Boolean
    fun load()
    fun show()
}
