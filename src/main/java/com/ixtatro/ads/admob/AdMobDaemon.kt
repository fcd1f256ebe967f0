/*
 * Keeps enabled ads loaded while a lifecycle owner is resumed, and shows the open ad on resume. A
 * resume starts a coroutine that runs execute at once and then every interval, and a pause cancels
 * it. The enable flags are read on every pass, so changing one applies from the next pass.
 */
package com.ixtatro.ads.admob

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AdMobDaemon: LifecycleEventObserver {

    /**
     * Each flag gates one ad type in execute. All start off, so nothing loads until one is set.
     */
    var openAdEnable = false
    var rewardedInterstitialAdEnable = false
    var rewardedAdEnable = false
    var interstitialAdEnable = false
    var mediumRectangleEnable = false
    var bannerEnable = false

    /**
     * Because this is lateinit, stopCoroutineTimer needs an earlier startCoroutineTimer.
     */
    lateinit var timer: Job

    const val TAG = "AdMobDaemon"

    /**
     * With the Main dispatcher, execute runs on the main thread, and its delays suspend it rather
     * than block it.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)

    val interval = 5_000L

    /**
     * Checks the ads in a fixed order and pauses 3 seconds after each load, so a pass where all
     * six load takes 18 seconds.
     */
    suspend fun execute() {

        if(!AdMob.isInitialized()) return

        if (bannerEnable && AdMob.banner?.needToLoad() == true) {
            AdMob.banner?.load()
            delay(3_000)
        }
        if (mediumRectangleEnable && AdMob.medRect?.needToLoad() == true) {
            AdMob.medRect?.load()
            delay(3_000)
        }
        if (interstitialAdEnable && AdMob.interstitialAd?.needToLoad() == true) {
            AdMob.interstitialAd?.load()
            delay(3_000)
        }
        if (rewardedAdEnable && AdMob.rewardedAd?.needToLoad() == true) {
            AdMob.rewardedAd?.load()
            delay(3_000)
        }
        if (rewardedInterstitialAdEnable && AdMob.rewardedInterstitialAd?.needToLoad() == true) {
            AdMob.rewardedInterstitialAd?.load()
            delay(3_000)
        }
        if (openAdEnable && AdMob.openAd?.needToLoad() == true) {
            AdMob.openAd?.load()
            delay(3_000)
        }
    }

    /**
     * Only resume and pause are acted on.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                onResume(source)
            }
            Lifecycle.Event.ON_PAUSE -> {
                onPause(source)
            }
            Lifecycle.Event.ON_CREATE -> {

            }
            Lifecycle.Event.ON_START -> {

            }
            Lifecycle.Event.ON_STOP -> {

            }
            Lifecycle.Event.ON_DESTROY -> {

            }
            Lifecycle.Event.ON_ANY -> {

            }
        }
    }

    fun onResume(owner: LifecycleOwner) {
        startCoroutineTimer()



        // The open ad is shown only if none of the four checked ads reports playing.
        if (AdMob.interstitialAd?.isPlaying == true) return
        if (AdMob.rewardedAd?.isPlaying == true) return
        if (AdMob.rewardedInterstitialAd?.isPlaying == true) return
        if (AdMob.openAd?.isPlaying == true) return

        AdMob.openAd?.show()
    }

    fun onPause(owner: LifecycleOwner) {
        stopCoroutineTimer()
    }

    fun startCoroutineTimer() {

        // The next pass starts one interval after the previous pass ends, so an 18-second pass
        // gives about 23 seconds between pass starts.
        timer = scope.launch {
            execute()
            while (true) {
                delay(interval)

                if (interval <= 0) break // breaks the while true

                execute()
            }
        }

    }

    fun stopCoroutineTimer() {
        timer.cancel()
    }

}
