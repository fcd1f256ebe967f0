/*
 * Wraps the Facebook SDK. init creates an app events logger and asks for deferred app link data,
 * passing a non-empty target URI on to eventBus. logAdRevenue records revenue as a purchase event
 * with extra campaign-style parameters. Since logger is lateinit, init must run before
 * logAdRevenue.
 */
package com.ixtatro.data

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import com.ixtatro.eventBus
import java.math.BigDecimal
import java.util.Currency

class MetaAgent {
    private val TAG = "MetaAgent"
    private lateinit var logger: AppEventsLogger

    fun init(context: Context) {
        logger = AppEventsLogger.newLogger(context)
        AppLinkData.fetchDeferredAppLinkData(
            context,
            AppLinkData.CompletionHandler { appLinkData ->
                Log.i(TAG, "fetchDeferredAppLinkData: ${appLinkData?.targetUri}, ${appLinkData?.promotionCode}, ${appLinkData?.ref}")
                // Missing link data or a missing target URI becomes an empty string, which is not
                // forwarded.
                val linkUrl = appLinkData?.targetUri?.toString() ?: ""
                if (linkUrl.isNotEmpty()) {
                    eventBus.onDeferredAppLinkDataFetched(linkUrl)
                }
            }
        )
    }

    public fun logAdRevenue(currencyCode: String, amount: Double) {
        val params = Bundle()
        params.putString("optimization_goal", "VALUE")
        params.putString("billing_event", "IMPRESSIONS")
        params.putString("promoted_object", "{\"custom_event_type\": \"PURCHASE\"}")
        params.putBoolean("is_autobid", true)
        params.putString(
            "attribution_spec",
            "[{\"event_type\": \"CLICK_THROUGH\", \"window_days\":\"7\"}]"
        )
        // Currency.getInstance throws IllegalArgumentException for an unknown ISO 4217 code.
        // BigDecimal(Double) keeps the exact binary value, e.g. 0.1 becomes
        // 0.1000000000000000055….
        logger.logPurchase(
            BigDecimal(amount), Currency.getInstance(currencyCode), params
        )
    }
}
