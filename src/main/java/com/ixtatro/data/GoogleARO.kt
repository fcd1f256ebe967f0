/*
 * Logs each paid ad impression to Firebase and keeps a running revenue total in SharedPreferences
 * under TaichiTroasCache. Once the total reaches 0.01, it is sent as Total_Ads_Revenue_001 and
 * reset to zero. Because the total is stored, small amounts add up across restarts. init must run
 * before onPaidEvent.
 */
package com.ixtatro.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtatro.firebaseAgent

class GoogleARO {
    lateinit var taichiPref                     : SharedPreferences
    /**
     * One editor is kept and reused for every write.
     */
    lateinit var taichiSharedPreferencesEditor  : SharedPreferences.Editor

    fun init(context: Context) {
        taichiPref = context.applicationContext.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE)
        taichiSharedPreferencesEditor = taichiPref.edit()
    }

    fun onPaidEvent(precisionType:String,currentImpressionRevenue: Double){
        val analyticsParams = Bundle()
        analyticsParams.putDouble(FirebaseAnalytics.Param.VALUE,        currentImpressionRevenue)
        analyticsParams.putString(FirebaseAnalytics.Param.CURRENCY,     "USD")
        analyticsParams.putString("precisionType",precisionType)
        firebaseAgent.logEvent("Ad_Impression_Revenue", analyticsParams)

        // accumulated revenue not yet reported
        var lastCache = taichiPref.getFloat("TaichiTroasCache", 0F)
        // The sum is stored as Float. Three impressions of 0.004 give about 0.012, so the total is
        // reported on the third call.
        lastCache = (lastCache + currentImpressionRevenue).toFloat()

        if (lastCache>=0.01){
            val value = lastCache.toDouble()
            val analyticsParams1 = Bundle()
            analyticsParams1.putDouble(FirebaseAnalytics.Param.VALUE,        value)
            analyticsParams1.putString(FirebaseAnalytics.Param.CURRENCY,     "USD")
            firebaseAgent.logEvent( "Total_Ads_Revenue_001", analyticsParams1 )

            lastCache = 0F
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache",lastCache)
        }
        taichiSharedPreferencesEditor.putFloat("TaichiTroasCache",lastCache)
        // commit writes synchronously on the calling thread.
        taichiSharedPreferencesEditor.commit()
    }
}
