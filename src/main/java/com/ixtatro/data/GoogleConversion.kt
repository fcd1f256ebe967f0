/*
 * Reports app conversion events to Google's app conversion endpoint over HTTPS. init reads the
 * tokens from string resources and builds the version and user-agent strings. It then fetches the
 * advertising ID and the limit-ad-tracking flag on an IO coroutine before calling onInited. The
 * first-open event is sent only while the saver flag is unset, and when it is attributed, its
 * query string is reused for the cross-network request. Custom events go through the same query
 * builder and post path without a callback, reading whatever advertisingId and lat hold at that
 * moment.
 */
package com.ixtatro.data

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.ixtatro.R
import com.ixtatro.eventBus
import com.ixtatro.saver
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class GoogleConversion {
    val TAG = "GoogleConversion"
    private val HOST = "www.googleadservices.com"
    private val CONVERSION_URL = "/pagead/conversion/app/1.0"
    private val CONVERSION_VERSION = "1.0"
    private val CROSSNETWORK_URL = "/pagead/conversion/app/1.0/cross_network"
    private val HTTP_METHOD = "POST"
    private val idType: String = "advertisingid"
    private var devToken: String? = null
    private var linkId: String? = null
    private var appVersion: String? = null
    private var osVersion: String? = null
    private var sdkVersion: String? = null
    private var firstOpenQueryStr: String? = null
    var advertisingId: String? = null
    var lat: Int = 0

    /**
     * Every network call is launched here, so the blocking HttpURLConnection work stays on the IO
     * dispatcher and off the caller's thread.
     */
    val scope = CoroutineScope(Job() + Dispatchers.IO)
    private var userAgent: String? = null
    fun init(context: Context) {
        devToken = context.getString(R.string.DEV_TOKEN)
        linkId = context.getString(R.string.LINK_ID)
        appVersion = getAppVersion(context)
        osVersion = getOSVersion()
        // sdkVersion is given the same OS release string as osVersion.
        sdkVersion = osVersion
        userAgent = getUserAgent(context)

        scope.launch {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // lat is 1 when the user limits ad tracking and 0 otherwise.
                lat = if (adInfo.isLimitAdTrackingEnabled) 1 else 0
                advertisingId = adInfo.id.toString()
                // Called only after the ID arrives, so the first-open query carries rdid and lat.
                onInited()
            } catch (e: Exception) {
                // On failure onInited is never reached, so no first-open event goes out on this
                // run.
                Log.e(TAG, "init Occur Exception: ${e.stackTraceToString()}")
            }
        }
    }

    fun onInited() {
        if (!saver.googleConversionFirstOpenEventSent) {
            sendFirstOpenEvent()
        }
    }

    fun sendFirstOpenEvent() {
        Log.i(TAG, "GoogleConversion SendFirstOpenEvent")
        firstOpenQueryStr = generateQueryStr("first_open")
        // The callback sets the flag after any parsed response, attributed or not, so first_open
        // is not retried. If post throws, the callback never runs and the flag stays unset.
        sendEvent(firstOpenQueryStr!!) { isSuccess, response ->
            saver.googleConversionFirstOpenEventSent = true
            if (isSuccess) {
                // Reuses firstOpenQueryStr, so the cross-network request carries the same
                // timestamp and fields as first_open.
                sendCrossnetwork()
            }
            eventBus.onGoogleConversionFirstOpenEventSent(isSuccess, response)
        }
    }

    fun sendCustomEvent(appEventName: String, appEventData: String? = null) {
        val url = generateQueryStr("custom", appEventName, appEventData)
        sendEvent(url)
    }

    private fun sendEvent(queryStr: String, onRespond: ((Boolean, String) -> Unit)? = null) {
        scope.launch {
            val url = "https://${HOST}${CONVERSION_URL}?${queryStr}"
            post(url, onRespond)
            Log.i(TAG, "GoogleConversion send $url")
        }
    }

    private fun sendCrossnetwork() {
        scope.launch {
            val url = "https://${HOST}${CROSSNETWORK_URL}?${firstOpenQueryStr}"
            post(url) { b, r ->
                Log.i(TAG, "Crossnetwork success: $b $r")
            }
        }
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST, here with an empty body of fixed
     * length 0. The callback runs only if the body parses as JSON and has a boolean "attributed"
     * field. Any exception skips the callback and is only logged, including the IOException
     * inputStream throws on an HTTP error status.
     */
    suspend fun post(url: String, onRespond: ((Boolean, String) -> Unit)? = null) {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.setRequestProperty("User-Agent", userAgent)
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.doOutput = true
            conn.setFixedLengthStreamingMode(0)
            val response = conn.inputStream.bufferedReader().use { it.readText() }
            Log.i(TAG, "post respond: $response")
            val jsonObject = JSONObject(response)
            val isSuccess = jsonObject.getBoolean("attributed")

            onRespond?.invoke(isSuccess, response)
        } catch (e: Exception) {
            Log.e(TAG, "post Occur Exception${e.stackTraceToString()}")
        } finally {
            conn.disconnect()
        }
    }

    /**
     * For example, ("custom", "level up", null) yields
     * "dev_token=…&app_event_type=custom&…&timestamp=<seconds>&app_event_name=level+up". A null or
     * empty name or data adds no parameter at all.
     */
    fun generateQueryStr(
        appEventType: String,
        appEventName: String? = null,
        appEventData: String? = null
    ): String {
        val finalUrl = StringBuilder()
        // The event name and data are URL-encoded, so & or = in them can't alter the query.
        finalUrl.append("dev_token=").append(devToken)
        finalUrl.append("&link_id=").append(linkId)
        finalUrl.append("&app_event_type=").append(appEventType)
        finalUrl.append("&rdid=").append(advertisingId)
        finalUrl.append("&id_type=").append(idType)
        finalUrl.append("&lat=").append(lat)
        finalUrl.append("&app_version=").append(appVersion)
        finalUrl.append("&os_version=").append(osVersion)
        finalUrl.append("&sdk_version=").append(sdkVersion)
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        finalUrl.append("&timestamp=").append(System.currentTimeMillis() / 1000)
        if (!appEventName.isNullOrEmpty()) {
            finalUrl.append("&app_event_name=").append(URLEncoder.encode(appEventName, "UTF-8"))
        }
        if (!appEventData.isNullOrEmpty()) {
            finalUrl.append("&app_event_data=").append(URLEncoder.encode(appEventData, "UTF-8"))
        }
        return finalUrl.toString()
    }

    /**
     * Builds a string such as "pkg/1.0.0 (Android 14; en_US; Pixel 7; Build/ABC)". The version
     * here is the fixed 1.0.0, not the versionName from getAppVersion.
     */
    fun getUserAgent(context: Context): String {
        val appName = context.packageName
        val androidVersion = "Android ${Build.VERSION.RELEASE}"
        val langCode = java.util.Locale.getDefault()
        val deviceModel = Build.MODEL
        val appVersion = "1.0.0"

        val buildVersion = "Build/${Build.ID}"

        return String.format(
            "%s/%s (%s; %s; %s; %s)",
            appName,
            appVersion,
            androidVersion,
            langCode,
            deviceModel,
            buildVersion
        )
    }

    /**
     * Returns the package's versionName, or an empty string if the package lookup fails.
     */
    fun getAppVersion(context: Context): String? {
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    fun getOSVersion(): String {
        return Build.VERSION.RELEASE
    }
}
