package com.ixtatro

import android.os.Looper
import androidx.startup.InitializationProvider
import com.melvitix.shootingworld3.UnityPlayerActivity
import host.EngineSession
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Collections

/** Starts the app as Android would: the manifest's startup provider, then the launcher activity. */
fun startApp(): ActivityController<UnityPlayerActivity> {
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    return Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
}

/** The launcher activity alone: the process lifecycle stays with whichever app started it first. */
fun startActivity(): UnityPlayerActivity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()

/** Waits, letting time pass, until the condition holds; false if it still doesn't after 10 s. */
fun awaitTrue(condition: () -> Boolean): Boolean {
    repeat(100) {
        if (condition()) return true
        pass(0.1)
    }
    return condition()
}

fun logged(tag: String, part: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(part) }

/** Lets time pass on the main looper and for background threads. */
fun pass(seconds: Double) = EngineSession.pass(Duration.ofMillis((seconds * 1000).toLong()))

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** An IAppProxy that records each callback as "name(arg, arg)". */
class RecordingProxy {
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val proxy = Proxy.newProxyInstance(IAppProxy::class.java.classLoader, arrayOf(IAppProxy::class.java)) { _, method, args ->
        calls.add("${method.name}(${args?.joinToString(", ") ?: ""})")
        null
    } as IAppProxy

    fun named(name: String) = calls.filter { it.startsWith("$name(") }
}

/** Lets time pass on the main looper alone: posted work, idle handlers and Main coroutines. */
fun advance(seconds: Long) = advanceMillis(seconds * 1000)

fun advanceMillis(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
