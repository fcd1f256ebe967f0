/*
 * Keeps ads preloaded while a lifecycle owner is resumed. On resume it starts a repeating
 * coroutine and tries to show the open ad, and on pause it cancels that coroutine. Each pass first
 * checks that the mediation provider is initialized. Then, for each enabled format whose AdMob
 * instance reports it needs loading, it triggers a load through UniAds and waits before the next
 * format.
 */
package com.ixtatro.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtatro.ads.admob.AdMob
import com.ixtatro.ads.admob.AdMobDaemon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UniAdsDaemon: LifecycleEventObserver {
    companion object {
        const val TAG = "UniAdsDaemon"
    }

    /**
     * Uses Dispatchers.Main, so each pass and its delays run on the main thread and suspend it
     * rather than block it.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Set by startCoroutineTimer; stopCoroutineTimer reads it, so calling stop before any start
     * throws UninitializedPropertyAccessException.
     */
    lateinit var timer: Job

    val interval: Long = 5000

    suspend fun execute() {
        // Until the mediation provider reports it has initialized, the pass does nothing, and the
        // timer retries after each interval.
        if (UniAds.getMediationProvider()?.isInitialized() != true) return

        val delayBetweenTasks: Long = 3000

        // Loads are staggered, and only a format that actually loads adds 3000 ms. If all six
        // formats need loading, one pass spends 18000 ms in delays before the 5000 ms interval.
        if (AdMobDaemon.bannerEnable) AdMob.banner?.let { if (it.needToLoad()) { UniAds.banner?.load(); delay(delayBetweenTasks) } }
        if (AdMobDaemon.mediumRectangleEnable) AdMob.medRect?.let { if (it.needToLoad()) { UniAds.mediumRectangle?.load(); delay(delayBetweenTasks) } }

        if (AdMobDaemon.interstitialAdEnable) AdMob.interstitialAd?.let { if (it.needToLoad()) { UniAds.interstitialAd?.load(); delay(delayBetweenTasks) } }
        if (AdMobDaemon.rewardedAdEnable) AdMob.rewardedAd?.let { if (it.needToLoad()) { UniAds.rewardedAd?.load(); delay(delayBetweenTasks) } }
        if (AdMobDaemon.rewardedInterstitialAdEnable) AdMob.rewardedInterstitialAd?.let { if (it.needToLoad()) { UniAds.rewardedInterstitialAd?.load(); delay(delayBetweenTasks) } }
        if (AdMobDaemon.openAdEnable) AdMob.openAd?.let { if (it.needToLoad()) { UniAds.openAd?.load(); delay(delayBetweenTasks) } }
    }

    /**
     * Only resume and pause drive the daemon; all other events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> onResume(source)
            Lifecycle.Event.ON_PAUSE -> onPause(source)
            else -> {}
        }
    }

    fun onResume(owner: LifecycleOwner) {
        startCoroutineTimer()

        // Show the open ad only when no other full-screen ad is currently playing
        if (AdMob.interstitialAd?.isPlaying != true &&
            AdMob.rewardedAd?.isPlaying != true &&
            AdMob.rewardedInterstitialAd?.isPlaying != true &&
            AdMob.openAd?.isPlaying != true) {

            UniAds.openAd?.show()
        }
    }

    fun onPause(owner: LifecycleOwner) {
        stopCoroutineTimer()
    }

    fun startCoroutineTimer() {
        // Each resume launches a new job and overwrites timer, so only the latest job can be
        // cancelled by pause.
        timer = scope.launch {
            // The loop runs one pass, then waits for interval, and stops only through
            // cancellation, which takes effect at a suspension point such as delay.
            while (true) {
                execute()
                delay(interval)
                if (interval <= 0) break
            }
        }
    }

    fun stopCoroutineTimer() {
        timer.cancel()
    }
}
