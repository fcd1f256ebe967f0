/*
 * Rewarded ad contract exposing readiness plus load and show.
 */
package com.ixtatro.ads

interface IRewardedAd {
    val isReady: Boolean
    fun load()
    fun show()
}
