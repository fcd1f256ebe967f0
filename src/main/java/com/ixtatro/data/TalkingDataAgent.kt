/*
 * Wraps the TalkingData TCAgent SDK for event logging. init reads the app id and channel from
 * string resources, starts the SDK and keeps the context, which every logging method passes on to
 * TCAgent.onEvent. init must therefore run first, or reading the lateinit _context throws. Mission
 * and A/B methods build event ids by adding a prefix, and the typed logEvent overloads wrap one
 * parameter in a map before delegating.
 */
package com.ixtatro.data

import android.content.Context
import com.tendcloud.tenddata.TCAgent
import com.ixtatro.R

class TalkingDataAgent {
    private val TAG = TalkingDataAgent::class.java.simpleName

    private lateinit var _context: Context

    fun init(context: Context) {
        _context = context
        val str_app_id = context.getString(R.string.TALKINGDATA_APPID)
        val str_channel = context.getString(R.string.TALKINGDATA_CHANNEL)

        TCAgent.init(context, str_app_id, str_channel)

    }

    /// ABテストにて使用
    fun logABTesting(abId: String) {
        // The id is embedded in the event name, so abId "b" logs the event "abtest_b".
        TCAgent.onEvent(_context, "abtest_" + abId)
    }

    /// 最新レベルログ
    fun setLevel(level: Int) {
        // The event id is always "level", and the level becomes its label, so 5 is sent as "5".
        TCAgent.onEvent(_context, "level", level.toString() )
    }

    /// ミッション：開始
    fun onMissionBegin(mission: String) {
        TCAgent.onEvent(_context, "mission_begin_" + mission )
    }

    /// ミッション：成功
    fun onMissionCompleted(mission: String) {
        TCAgent.onEvent(_context, "mission_completed_" + mission )
    }

    /// ミッション：失敗
    fun onMissionFailed(mission: String, cause: String) {
        // The failure cause is sent as the label of the per-mission event.
        TCAgent.onEvent(_context, "mission_failed_" + mission, cause)
    }

    /// イベントのログ(標準)
    fun logEvent(eventName: String, params: Map<String, Any>?) {
        // eventName is passed as both the event id and the label.
        TCAgent.onEvent(_context, eventName, eventName, params)
    }

    fun logEvent(eventName: String, paramName: String, paramValue: String) {
        // A map with exactly one entry, so paramValue is boxed as Any.
        val params = hashMapOf<String, Any>(paramName to paramValue)
        logEvent(eventName, params)
    }

    fun logEvent(eventName: String, paramName: String, paramValue: Int) {
        val params = hashMapOf<String, Any>(paramName to paramValue)
        logEvent(eventName, params)
    }

    fun logEvent(eventName: String, paramName: String, paramValue: Float) {
        val params = hashMapOf<String, Any>(paramName to paramValue)
        logEvent(eventName, params)
    }

    fun logEvent(eventName: String, paramName: String, paramValue: Double) {
        val params = hashMapOf<String, Any>(paramName to paramValue)
        logEvent(eventName, params)
    }

}
