/*
 * Singleton helpers that turn a stack trace into a string, schedule work on the main thread
 * through one shared Handler, hash text to lowercase MD5 hex, and read wall-clock time in
 * milliseconds or whole seconds.
 */
package com.ixtatro.toolkit

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Utils {

    private val TAG = Utils::class.java.simpleName

    fun exceptionToStr(e: Exception): String {
        val sw = StringWriter()
        e.printStackTrace(PrintWriter(sw))
        return sw.toString()
    }

    /**
     * This handler is bound to the main looper, so callbacks run on the main thread whichever
     * thread calls.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun addIdleMainHandler(runnable: Runnable): Boolean {
        return handler.post {
            // This runs after the post, so myQueue is the main queue, and returning false removes
            // the idle handler after one run.
            Looper.myQueue().addIdleHandler {
                runnable.run()
                return@addIdleHandler false
            }
        }
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean {
        return handler.postDelayed(runnable, delayMillis)
    }

    fun md5(s: String) : String {
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes as UTF-8 by default.
            messageDigest.update(s.toByteArray())
            val digest = messageDigest.digest()
            val stringBuffer = StringBuffer();
            for (i in digest.indices) {
                // The 0xff mask turns a signed byte into 0..255, so -1 becomes "ff", while 10
                // gives "a" and is padded to "0a".
                var hex = Integer.toHexString(0xff and digest[i].toInt())
                if (hex.length < 2) {
                    hex = "0" + hex
                }
                stringBuffer.append(hex)
            }
            return stringBuffer.toString()
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "md5: " + e.stackTrace)
        }
        // Reached only when MD5 is unavailable, and the caller gets an empty string.
        return ""
    }

    fun getTimestampMillis() : Long {
        return System.currentTimeMillis()
    }

    fun getTimestamp() : Int {
        // Integer division truncates, so 1999 ms gives 1.
        return (getTimestampMillis() / 1000).toInt()
    }

}
