/*
 * Checks the game-side helpers in the launcher's package. They cover the IronSource banner with
 * its no-fill throttle and layout split, and Play Store purchases answered to the engine through
 * UnitySendMessage lines on standard output. They also cover the camera fix, the WebView preload
 * and crash workaround, the uncaught exception handler and small utilities. System properties
 * steer the IronSource fill and are cleared at the end, and billing is set paid only inside try
 * and reset in finally.
 */
package com.melvitix.shootingworld3

import android.content.pm.PackageInfo
import android.widget.FrameLayout
import com.android.billingclient.api.setBillingPaid
import com.ixtatro.advance
import com.ixtatro.fixBaseCameraBug
import com.ixtatro.idle
import com.ixtatro.logged
import com.ixtatro.pass
import com.ixtatro.startActivity
import com.ixtatro.toolkit.SpecialCaseHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class AppSideTest {
    @Test
    fun ironSourceBannerReloadsAfterThrottleAndShrinksGame() {
        val activity = startActivity()
        // Set before showBanner so the first load reports no fill.
        System.setProperty("ironsource.noFill", "true")
        IronSourceHelper.showBanner(activity)
        advance(1)
        val game = activity.findViewById<FrameLayout>(R.id.gameContainer)!!
        val bannerContainer = activity.findViewById<FrameLayout>(R.id.bannerContainer)!!
        // The layout split happens even though the load failed: the engine's view moves into
        // gameContainer and the banner into bannerContainer.
        assertSame(game, activity.mUnityPlayer.parent)
        val failed = IronSourceHelper.banner
        assertSame(bannerContainer, failed.parent)
        assertTrue(logged("IronSource", "banner: no fill"))
        // the failure came within 5 s of the load: no reload
        assertSame(failed, IronSourceHelper.banner)

        System.setProperty("ironsource.noFill", "false")
        // Five seconds pass so the next showBanner is allowed to build a new banner.
        pass(5.0)
        val gameHeight = game.height
        IronSourceHelper.showBanner(activity)
        advance(1)
        assertNotSame(failed, IronSourceHelper.banner)
        assertEquals(50, bannerContainer.height)
        assertEquals(gameHeight - 25, game.layoutParams.height)
        System.clearProperty("ironsource.noFill")
    }

    @Test
    fun purchasesAnswerTheEngine() {
        val activity = startActivity()
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Engine messages are printed to standard output here, so System.out is captured and
        // restored in finally.
        System.setOut(PrintStream(out, true))
        try {
            PlayStoreIAB.init(activity)
            advance(1)
            // weapon1 answers error -2 with result code 3, the unknown weapon9 answers -3, and
            // weapon2 succeeds once billing is paid.
            PlayStoreIAB.startPurchaseFlow("com.melvitix.sw2.weapon1")
            advance(1)
            PlayStoreIAB.startPurchaseFlow("com.melvitix.sw2.weapon9")
            advance(1)
            setBillingPaid(true)
            PlayStoreIAB.startPurchaseFlow("com.melvitix.sw2.weapon2")
            advance(1)
        } finally {
            setBillingPaid(false)
            System.setOut(stdout)
        }
        // Only lines starting with UnitySendMessage count, and each keeps the pipe-separated text
        // inside OnNativeCall(...).
        val messages = out.toString().lines().filter { it.startsWith("UnitySendMessage") }
            .map { it.substringAfter("OnNativeCall(").dropLast(1) }
        assertEquals(listOf("IAPManager|OnError|-2|Error: onPurchasesUpdated resultCode: 3",
            "IAPManager|OnError|-3|No Sku details name: com.melvitix.sw2.weapon9",
            "IAPManager|OnPurchasesUpdated|com.melvitix.sw2.weapon2"), messages)
    }

    @Test
    fun cameraFixPausesAndResumesEngine() {
        val activity = startActivity()
        ShadowLog.clear()
        fixBaseCameraBug(activity.mUnityPlayer)
        idle()
        // The fix pauses and then resumes the engine, and that order is checked.
        assertEquals(listOf("pause", "resume"), ShadowLog.getLogsForTag("UnityPlayer").map { it.msg })
    }

    @Test
    fun webViewHelpers() {
        var ran = false
        SpecialCaseHandler.preloadWebView { ran = true }
        // The preload work is posted to the main looper, so it has not run until idle.
        assertFalse(ran)
        idle()
        assertTrue(ran)

        val context = RuntimeEnvironment.getApplication()
        val dir = File(context.filesDir.parent, "app_webview").apply { mkdirs() }
        fun seeds() = listOf("variations_seed", "variations_seed_new").map { File(dir, it).apply { createNewFile() } }
        // Installs a WebView package with the given long version code for the fix to read.
        fun installWebView(version: Long) = shadowOf(context.packageManager).installPackage(
            PackageInfo().apply { packageName = "com.google.android.webview"; longVersionCode = version })

        var files = seeds()
        installWebView(438910535)
        // With version 438910535 both seed files stay; after reinstalling as 438908603 both are
        // deleted.
        SpecialCaseHandler.fixGoogleWebviewCrash(context)
        assertTrue(files.all { it.exists() })
        installWebView(438908603)
        SpecialCaseHandler.fixGoogleWebviewCrash(context)
        assertTrue(files.none { it.exists() })
    }

    @Test
    fun uncaughtHandlerSwallowsOnlyWatchdogTimeout() {
        val reached = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> reached.add(e) }
        val handler = MyUncaughtExceptionHandler()
        val watchdog = Thread(null, {}, "FinalizerWatchdogDaemon")
        val timeout = TimeoutException()
        val other = IllegalStateException()
        // TimeoutException on FinalizerWatchdogDaemon is swallowed. Another throwable on that
        // thread, and a timeout on another thread, both reach the default handler installed just
        // before this one was built, in call order.
        handler.uncaughtException(watchdog, timeout)
        handler.uncaughtException(watchdog, other)
        handler.uncaughtException(Thread(null, {}, "main"), timeout)
        assertEquals(listOf(other, timeout), reached)
    }

    @Test
    fun helpersAnswer() {
        // md5 returns 32 lowercase hex digits, including for the empty string.
        assertEquals("5d41402abc4b2a76b9719d911017c592", com.ixtatro.toolkit.Utils.md5("hello"))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", com.ixtatro.toolkit.Utils.md5(""))
        // Utils here resolves to the shootingworld3 class, not the com.ixtatro.toolkit one used
        // above.
        assertEquals(BuildConfig.VERSION_NAME, Utils.getAppVersion(RuntimeEnvironment.getApplication()))
    }
}
