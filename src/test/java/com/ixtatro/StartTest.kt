/*
 * Checks app start. The launcher puts the engine's view straight into the content frame and
 * installs its uncaught exception handler. A second initIxtaTro is refused and the first proxy
 * stays in place. testAndroidCallUnity then fires each trigger method of IAppProxy exactly once.
 */
package com.ixtatro

import com.ixtatro.ads.admob.AdMob
import com.melvitix.shootingworld3.MyUncaughtExceptionHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsEngineAndInitRunsOnce() {
        val activity = startApp().get()
        assertSame(activity.findViewById(android.R.id.content), activity.mUnityPlayer.parent)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is MyUncaughtExceptionHandler)

        val first = RecordingProxy()
        initIxtaTro(activity, activity.mUnityPlayer, first.proxy)
        initIxtaTro(activity, activity.mUnityPlayer, RecordingProxy().proxy)
        idle()
        val logs = ShadowLog.getLogsForTag("InvokerKt").map { it.msg }
        assertTrue(logs.contains("initIxtaTro: OK"))
        assertTrue(logs.contains("initIxtaTro: Cant init multiple times"))
        assertSame(first.proxy, appProxy)
        assertTrue(AdMob.banner != null)

        first.calls.clear()
        testAndroidCallUnity()
        // Collected by reflection, so a trigger method that is not called once, or is called
        // twice, makes the sorted lists differ.
        val triggers = IAppProxy::class.java.methods.map { it.name }.filter { it.startsWith("trigger") }
        assertEquals(triggers.sorted(), first.calls.map { it.substringBefore('(') }.sorted())
    }
}
