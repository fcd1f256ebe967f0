/*
 * Interstitial ad contract exposing readiness plus load and show.
 */
package com.ixtatro.ads

interface IInterstitialAd {
    val isReady: Boolean
    fun load()
    fun show()
}
