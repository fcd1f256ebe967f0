/*
 * Keeps typed values in a private SharedPreferences file named "ixtatro" and falls back to
 * defaults until that file is loaded. init opens the file on an IO coroutine. Until that finishes,
 * hasInited is false, reads give their defaults (or null for the one-argument getString, getInt
 * and getFloat), and setters do nothing. The two Boolean properties map fixed keys onto getBoolean
 * and setBoolean.
 */
package com.ixtatro

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class Saver() {
    val scope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * Volatile so that the assignment made on the IO thread is seen by readers on other threads;
     * null means not loaded yet.
     */
    @Volatile var sharedPref: SharedPreferences? = null

    fun hasInited() = this.sharedPref != null

    /**
     * Returns at once, so reads made straight after this call can still see defaults.
     */
    fun init(context: Context) {
        // Preferences are opened off the main thread
        scope.launch {
            this@Saver.sharedPref = context.getSharedPreferences("ixtatro", Context.MODE_PRIVATE)
        }
    }

    fun getBoolean(key: String): Boolean {
        // False covers both a missing key and preferences that are not loaded yet.
        return this.sharedPref?.getBoolean(key, false)?: false
    }
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return this.sharedPref?.getBoolean(key, defaultValue)?: defaultValue
    }
    fun setBoolean(key: String, value: Boolean) {
        this.sharedPref?.edit()?.putBoolean(key, value)?.apply()
    }


    fun getString(key: String): String? {
        return this.sharedPref?.getString(key, null)
    }
    fun getString(key: String, defaultValue: String): String {
        // A stored value wins, and defaultValue is used only when the key is absent or the
        // preferences are not loaded.
        return this.sharedPref?.getString(key, null)?: defaultValue
    }
    fun setString(key: String, value: String) {
        this.sharedPref?.edit()?.putString(key, value)?.apply()
    }

    fun getInt(key: String): Int? {
        // Once loaded, a missing key gives 0, not null; null only means the preferences are not
        // loaded yet.
        return this.sharedPref?.getInt(key, 0)
    }
    fun getInt(key: String, defaultValue: Int): Int {
        return this.sharedPref?.getInt(key, defaultValue)?: defaultValue
    }
    fun setInt(key: String, value: Int) {
        this.sharedPref?.edit()?.putInt(key, value)?.apply()
    }

    fun getFloat(key: String): Float? {
        return this.sharedPref?.getFloat(key, 0f)
    }
    fun getFloat(key: String, defaultValue: Float): Float {
        return this.sharedPref?.getFloat(key, defaultValue)?: defaultValue
    }
    fun setFloat(key: String, value: Float) {
        this.sharedPref?.edit()?.putFloat(key, value)?.apply()
    }

    var googleConversionFirstOpenEventSent: Boolean
        get() = getBoolean("GOOGLE_CONVERSION_FIRST_OPEN_EVENT_SENT")
        set(value) = setBoolean("GOOGLE_CONVERSION_FIRST_OPEN_EVENT_SENT", value)

    var disableNonRewardedAds: Boolean
        get() = getBoolean("DISABLE_NON_REWARDED_ADS")
        set(value) = setBoolean("DISABLE_NON_REWARDED_ADS", value)
}
