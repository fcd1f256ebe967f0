/*
 * Wraps Firebase Analytics, Remote Config and Cloud Storage. init stores the analytics instance
 * and starts a Remote Config fetch. The fetched values are flattened into a JSON object of strings
 * and handed to the event bus. The upload methods write bytes or a local file into the storage
 * bucket and only log the outcome. Event calls end in logEvent(String?, Bundle?): the typed
 * overloads build a one-entry Bundle, and the game events supply fixed event names. init must run
 * before any logging, since analytics is lateinit.
 */
package com.ixtatro.data

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.ktx.storage
import com.ixtatro.IAppProxy
import com.ixtatro.R
import com.ixtatro.eventBus
import com.ixtatro.firebaseAgent
import org.json.JSONObject
import java.io.File

class FirebaseAgent {
    private val TAG = "FirebaseAgent"
    private lateinit var analytics: FirebaseAnalytics
    private lateinit var appProxy: IAppProxy

    fun init(context: Context, applicationProxy: IAppProxy) {
        analytics = FirebaseAnalytics.getInstance(context)
        appProxy = applicationProxy

        // The project id is read only to go into this log line.
        val projectId = context.resources.getString(R.string.project_id)
        Log.i(TAG, "Analytics init done. Firebase project_id: ${projectId}")

        fetchRemoteConfig()
    }

    /**
     * The ad impression is mapped onto the standard AD_IMPRESSION parameters. The call goes
     * through the imported firebaseAgent, not through this instance directly.
     */
    fun logAdImpression(network: String,
                        placement: String,
                        adformat: String,
                        currencyCode: String,
                        revenue: Double) {
        val analyticsParams = Bundle()
        analyticsParams.putString(FirebaseAnalytics.Param.AD_PLATFORM,  "Admob") //ironSource, AppLovin, Google, Fyber, Vungle, etc.
        analyticsParams.putString(FirebaseAnalytics.Param.AD_SOURCE,    network) // e.g. Admob
        analyticsParams.putString(FirebaseAnalytics.Param.AD_FORMAT,    adformat) // e.g. Rewarded, Interstitial, Rewarded Interstitial, Banner, Native, App Open
        analyticsParams.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, placement)
        analyticsParams.putString(FirebaseAnalytics.Param.CURRENCY,     currencyCode)
        analyticsParams.putDouble(FirebaseAnalytics.Param.VALUE,        revenue)

        firebaseAgent.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, analyticsParams)
    }

    /**
     * The Float is widened exactly, so 0.1f is logged as 0.10000000149011612. The currency is
     * fixed to USD.
     */
    fun logAdImpressionRevenue(revenue:Float)
    {
        val analyticsParams = Bundle()
        analyticsParams.putDouble(FirebaseAnalytics.Param.VALUE,        revenue.toDouble())
        analyticsParams.putString(FirebaseAnalytics.Param.CURRENCY,     "USD")

        firebaseAgent.logEvent("Total_Ads_Revenue_001", analyticsParams)
    }

    /**
     * fetchAndActivate is asynchronous, and its listener runs later on the main thread. The
     * try/catch therefore only covers starting the fetch, not the listener body.
     */
    private fun fetchRemoteConfig() {
        try {
            Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val jsonOutput = JSONObject()
                    val allConfig = Firebase.remoteConfig.all
                    // The all map holds every key with its value, whether fetched or default. Each
                    // value goes in as text, so a numeric 10 reaches the event bus as "10". On
                    // failure, nothing is sent to the event bus.
                    for(item in allConfig) {
                        val key = item.key
                        val value = item.value
                        jsonOutput.put(key, value.asString())
                    }
                    eventBus.onRemoteConfigFetched(jsonOutput.toString())
                }
                else {
                    Log.e(TAG, "fetchRemoteConfig: fail to fetch remote config.")
                }
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, "fetchRemoteConfig: ", ex)
        }
    }

    /**
     * The object is stored at fileName under the bucket root, and putBytes replaces any object
     * already at that path. The listeners only log, so callers get no result back.
     */
    fun uploadFile(fileName: String, bytes: ByteArray) {
        Log.i(TAG, "uploadFile: $fileName")

        val storage: FirebaseStorage = Firebase.storage
        val storageRef = storage.reference.child(fileName)
        storageRef.putBytes(bytes)
            .addOnSuccessListener {
                Log.i(TAG, "uploadFile: " + it.uploadSessionUri)
            }
            .addOnFailureListener {
                Log.e(TAG, "uploadFile: ", it)
            }
    }

    fun uploadFile(filePath: String) {
        Log.i(TAG, "uploadFile: $filePath")

        val storage: FirebaseStorage = Firebase.storage
        val localFile = Uri.fromFile(File(filePath))
        // Only the last path segment becomes the object name, so /a/b/log.txt and /c/log.txt both
        // upload to log.txt.
        val storageRef = storage.reference.child(localFile.lastPathSegment.toString())

        storageRef.putFile(localFile)
            .addOnSuccessListener {
                Log.i(TAG, "uploadFile: " + it.uploadSessionUri)
            }
            .addOnFailureListener {
                Log.e(TAG, "uploadFile: ", it)
            }
    }

    fun logEvent(eventName: String?, bundle: Bundle?) {
        // A null eventName throws NullPointerException here. The nullable parameter only moves
        // that check to this line.
        analytics.logEvent(eventName!!, bundle)
    }

    fun logEvent(eventName: String?, params: Map<String, Any>) {
        // Each map entry becomes a Pair. bundleOf chooses the Bundle put method from the value's
        // runtime type and throws IllegalArgumentException for unsupported types.
        logEvent(eventName, bundleOf(*params.toList().toTypedArray()))
    }

    /**
     * The single-parameter overloads each build a Bundle with exactly one typed entry.
     */
    fun logEvent(eventName: String?, paramName: String?, paramValue: String?) {
        val bundle = Bundle()
        bundle.putString(paramName, paramValue)
        logEvent(eventName, bundle)
    }

    fun logEvent(eventName: String?, paramName: String?, paramValue: Int) {
        val bundle = Bundle()
        bundle.putInt(paramName, paramValue)
        logEvent(eventName, bundle)
    }

    fun logEvent(eventName: String?, paramName: String?, paramValue: Float) {
        val bundle = Bundle()
        bundle.putFloat(paramName, paramValue)
        logEvent(eventName, bundle)
    }

    fun logEvent(eventName: String?, paramName: String?, paramValue: Double) {
        val bundle = Bundle()
        bundle.putDouble(paramName, paramValue)
        logEvent(eventName, bundle)
    }

    fun logABTesting(abId: String) {
        logEvent("EVT_AB_TESTING", "id", abId)
    }
    fun onMissionBegin(mission: String) {
        logEvent("EVT_MISSION_BEGIN", "id", mission)
    }
    fun onMissionCompleted(mission: String) {
        logEvent("EVT_MISSION_COMPLETED", "id", mission)
    }
    fun onMissionFailed(mission: String, cause: String) {
        // With two parameters, this call goes through the Map overload.
        logEvent("EVT_MISSION_FAILED", mapOf("id" to mission, "cause" to cause))
    }
    fun onLevelup(level: Int) {
        // This goes to the Int overload, so level is stored with putInt.
        logEvent("EVT_LEVEL_UP", "level", level)
    }
}
