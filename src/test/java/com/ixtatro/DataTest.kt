/*
 * Checks the analytics layer. Game events sent through the top-level log functions reach Adjust,
 * TCAgent and Firebase under their expected names. Remote config arrives at the engine as a JSON
 * object of strings, and uploads land in a local directory named by a system property. Ad revenue
 * is grouped before being logged, and the Adjust id and a deferred deep link reach their
 * destinations. Results are read back from ShadowLog tags and from RecordingProxy calls.
 */
package com.ixtatro

import android.util.Base64
import com.ixtatro.data.FirebaseAgent
import com.ixtatro.data.GoogleARO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val proxy = RecordingProxy()

    @Test
    fun gameAnalyticsReachEachAgent() {
        val activity = startActivity()
        appProxy = proxy.proxy
        initUniData(activity, proxy.proxy)
        logABTesting("groupB")
        logMissionFailed("m2", "timeout")
        logLevel(7)
        logEvent("shop", "count", 3)
        logEvent("shop", mapOf("item" to "sword"))
        logFeedback("too hard")
        // Each call fans out. The AB group, for example, reaches Adjust as a map, TCAgent as an
        // event prefixed with abtest_, and Firebase as EVT_AB_TESTING with the group as id.
        assertTrue(logged("Adjust", "{abtesting=groupB}"))
        assertTrue(logged("TCAgent", "onEvent: abtest_groupB"))
        assertTrue(logged("FirebaseAnalytics", "logEvent: EVT_AB_TESTING id=groupB"))
        assertTrue(logged("TCAgent", "onEvent: mission_failed_m2"))
        assertTrue(logged("FirebaseAnalytics", "EVT_MISSION_FAILED id=m2 cause=timeout"))
        assertTrue(logged("FirebaseAnalytics", "EVT_LEVEL_UP level=7"))
        assertTrue(logged("TCAgent", "onEvent: level, 7"))
        assertTrue(logged("FirebaseAnalytics", "logEvent: shop count=3"))
        assertTrue(logged("TCAgent", "onEvent: shop, shop, {item=sword}"))
        assertTrue(logged("TCAgent", "onEvent: feedback, feedback, {txt=too hard}"))

        // each value takes the type asked; one that doesn't parse drops the whole event
        logEventWithTypes("typed", mapOf("big" to "9000000000", "rate" to "2.5", "n" to "12"),
            mapOf("big" to "Int64", "rate" to "Double", "n" to "int"))
        assertTrue(logged("TCAgent", "onEvent: typed, typed, {big=9000000000, rate=2.5, n=12}"))
        // The parse error reaches the caller as NumberFormatException, and nothing for that event
        // is logged.
        assertThrows(NumberFormatException::class.java) {
            logEventWithTypes("dropped", mapOf("big" to "9000000000"), mapOf("big" to "Int32"))
        }
        assertFalse(logged("TCAgent", "dropped"))
    }

    @Test
    fun remoteConfigIsForwardedAsStrings() {
        val activity = startActivity()
        appProxy = proxy.proxy
        val file = File.createTempFile("remote", ".json")
        file.writeText("""{"interval": 30, "enabled": true, "name": "x"}""")
        System.setProperty("firebase.remoteConfig.file", file.path)
        FirebaseAgent().init(activity, proxy.proxy)
        idle()
        // The callback's single argument is the JSON text between the outer parentheses. For
        // example, 30 and true in the file come back as "30" and "true".
        val json = JSONObject(proxy.named("triggerRemoteConfigFetched").single().substringAfter('(').dropLast(1))
        assertEquals(mapOf("interval" to "30", "enabled" to "true", "name" to "x"),
            json.keys().asSequence().associateWith { json.get(it) })

        // a fetch that fails forwards nothing
        System.setProperty("firebase.remoteConfig.file", File(file.parent, "missing.json").path)
        FirebaseAgent().init(activity, proxy.proxy)
        idle()
        // Still one: the failed fetch added no callback, only a log line.
        assertEquals(1, proxy.named("triggerRemoteConfigFetched").size)
        assertTrue(logged("FirebaseAgent", "fetchRemoteConfig: fail to fetch remote config."))
        System.clearProperty("firebase.remoteConfig.file")
    }

    @Test
    fun uploadsAreKept() {
        val dir = Files.createTempDirectory("uploads").toFile()
        System.setProperty("firebase.storage.dir", dir.path)
        // The two-argument form writes Base64 content under the given name. The one-argument form
        // copies a local file under its own name, and a missing file only logs an error.
        uploadFile("notes.txt", Base64.encodeToString("hello".toByteArray(), Base64.DEFAULT))
        val local = File.createTempFile("save", ".dat").apply { writeText("level 3") }
        uploadFile(local.path)
        uploadFile(File(dir, "missing.dat").path)
        idle()
        assertEquals("hello", File(dir, "notes.txt").readText())
        assertEquals("level 3", File(dir, local.name).readText())
        assertTrue(logged("FirebaseAgent", "uploadFile: file://${dir.path}/notes.txt"))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAgent").any { it.type == android.util.Log.ERROR })
        // Invalid Base64 throws straight to the caller instead of being logged.
        assertThrows(IllegalArgumentException::class.java) { uploadFile("bad.txt", "not base64!") }
        System.clearProperty("firebase.storage.dir")
    }

    @Test
    fun revenueIsBatchedAtOneCent() {
        val activity = startActivity()
        firebaseAgent.init(activity, proxy.proxy)
        val aro = GoogleARO()
        aro.init(activity)
        // 0.004 + 0.004 = 0.008 is under one cent, so nothing is logged yet. The third event
        // brings the total to 0.012, which is logged once as Total_Ads_Revenue_001.
        aro.onPaidEvent("PRECISE", 0.004)
        aro.onPaidEvent("PRECISE", 0.004)
        assertFalse(logged("FirebaseAnalytics", "Total_Ads_Revenue_001"))
        aro.onPaidEvent("PRECISE", 0.004)
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.contains("Total_Ads_Revenue_001 value=0.012") })
        // The cache ends at 0, not 0.002, so the whole batched total is cleared after it is
        // logged.
        assertEquals(0f, aro.taichiPref.getFloat("TaichiTroasCache", -1f))
    }

    @Test
    fun userIdAndDeferredLinkReachTheirEnds() {
        // Set before the app starts so the deferred link is available when initUniData runs.
        System.setProperty("facebook.deferredAppLink", "sw3://promo?ref=ad")
        val activity = startApp().get()
        appProxy = proxy.proxy
        initUniData(activity, proxy.proxy)
        assertTrue(awaitTrue { proxy.named("triggerUserIdAvailable").isNotEmpty() })
        // The id handed to the engine is the one Adjust.getAdid returns.
        assertEquals("triggerUserIdAvailable(${com.adjust.sdk.Adjust.getAdid()})", proxy.named("triggerUserIdAvailable").single())
        assertTrue(awaitTrue { logged("Adjust", "{fb_deeplink=sw3://promo?ref=ad}") })
        System.clearProperty("facebook.deferredAppLink")
    }
}
