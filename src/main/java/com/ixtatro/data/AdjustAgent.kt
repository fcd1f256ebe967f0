/*
 * Wraps the Adjust SDK. init reads the app token and each event token from string resources,
 * starts the SDK in production mode, links its resume and pause calls to the process lifecycle,
 * and polls in the background for the device id, which it passes to the event bus. Each log method
 * pairs one stored token with flat key/value callback parameters and hands them to logEvent, which
 * builds and sends the AdjustEvent. init must run first, because the token fields stay null until
 * it does.
 */
package com.ixtatro.data

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.ixtatro.IAppProxy
import com.ixtatro.R
import com.ixtatro.eventBus
import com.ixtatro.toolkit.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * adjust data agent
 */
class AdjustAgent {
    private val TAG = "AdjustAgent"

    /**
     * These are filled only by init. A log call made before init passes a null event token.
     */
    private var appToken   : String? = null
    private var evtABTesting   : String? = null
    private var evtAdImpression: String? = null
    private var evtAdRevenue: String? = null
    private var evtGoogleConversion : String? = null
    private var evtFBDeeplink: String? = null
    private var evtFeedback    : String? = null
    private var evtIronsrcs2s  : String? = null
    private var evtLevel       : String? = null
    private var evtPurchase    : String? = null
    private var evtUnitys2s    : String? = null

    /**
     * This is lateinit, so reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var appProxy: IAppProxy

    fun init(context: Context, applicationProxy: IAppProxy) {
        appToken   = context.getString(R.string.ADJUST_APP_TOKEN)
        evtABTesting   = context.getString(R.string.ADJUST_EVT_ABTESTING)
        evtAdImpression= context.getString(R.string.ADJUST_EVT_AD_IMPRESSION)
        evtAdRevenue= context.getString(R.string.ADJUST_EVT_AD_REVENUE)
        evtGoogleConversion= context.getString(R.string.ADJUST_EVT_GOOGLE_CONVERSION)
        evtFBDeeplink= context.getString(R.string.ADJUST_EVT_FB_DEEPLINK)
        evtFeedback    = context.getString(R.string.ADJUST_EVT_FEEDBACK)
        evtIronsrcs2s  = context.getString(R.string.ADJUST_EVT_IRONSRCS2S)
        evtLevel       = context.getString(R.string.ADJUST_EVT_LEVEL)
        evtPurchase    = context.getString(R.string.ADJUST_EVT_PURCHASE)
        evtUnitys2s    = context.getString(R.string.ADJUST_EVT_UNITYS2S)

        appProxy = applicationProxy

        val adjustConfig = AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION, true)
        adjustConfig.setLogLevel(LogLevel.ERROR)
        adjustConfig.setUrlStrategy("url_strategy_china")
        // onCreate starts the SDK with this config. The onResume, onPause and trackEvent calls
        // below act on that started SDK.
        Adjust.onCreate(adjustConfig)

        // The observer is added inside the callback given to Utils.addIdleMainHandler, and
        // Lifecycle.addObserver expects the main thread. ProcessLifecycleOwner sends ON_RESUME
        // when the first activity resumes and ON_PAUSE when the last one pauses. Adjust therefore
        // sees the whole app moving between foreground and background, not each activity.
        Utils.addIdleMainHandler {
            ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        Adjust.onResume()
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        Adjust.onPause()
                    }
                    else -> {}
                }
            })
        }

        // poll for the Adjust id, up to 20 tries one second apart
        CoroutineScope(Job() + Dispatchers.Default).launch {
            for (i in 0..19) {
                // getAdid returns null or empty until the SDK has obtained an id. The first
                // non-empty value is sent once and the loop exits. If none arrives within the 20
                // tries, nothing is reported.
                val ret = Adjust.getAdid()
                if (!ret.isNullOrEmpty()) {
                    eventBus.onUserIdAvailable(ret)
                    break
                }
                delay(1000);
            }
        }
    }

    fun logABTesting(abId: String) { logEvent(evtABTesting, "abtesting", abId) }

    fun logAdImpression(network: String, placement: String, adformat: String, adsourceId: String?) {
        // A null or empty adsourceId is left out, not sent as an empty parameter.
        if(adsourceId.isNullOrEmpty())
        logEvent(evtAdImpression, "network", network, "placement", placement, "adformat", adformat)
        else
        logEvent(evtAdImpression, "network", network, "placement", placement, "adformat", adformat,"adsourceId",adsourceId)
    }
    fun logAdRevenue(network: String, placement: String, adformat: String, precisionType: String, currencyCode: String, revenue: Double) {
        // revenue is sent as Double.toString text. For example, 0.25 becomes "0.25", but 0.0001
        // becomes "1.0E-4", because Kotlin switches to scientific notation below 0.001.
        logEvent(evtAdRevenue, "network", network, "placement", placement, "adformat", adformat, "precisionType", precisionType,"currencyCode",currencyCode,"revenue",revenue.toString())
    }
    fun logGoogleConversion(conversionData: String) {
        logEvent(evtGoogleConversion, "google_conversion", conversionData)
    }
    fun logFBDeeplink(deeplinkData: String) {
        logEvent(evtFBDeeplink, "fb_deeplink", deeplinkData)
    }
    /**
     * kvArgs is read as alternating key and value: ("network","x","placement","y") gives two
     * callback parameters. An odd count makes kvArgs[i+1] run past the end and throw
     * ArrayIndexOutOfBoundsException.
     */
    fun logEvent(eventToken: String?, vararg kvArgs: String) {
        val adjust = AdjustEvent(eventToken)
        for (i in kvArgs.indices step 2) {
            adjust.addCallbackParameter(kvArgs[i], kvArgs[i+1])
        }
        Adjust.trackEvent(adjust)
    }

    fun logFeedback(txt: String) { logEvent(evtFeedback, "txt", txt) }

}
