/*
 * Plain JVM checks of AdmobNetwork's text helpers, with no Robolectric runner. They cover network
 * aliases taken from mediation adapter class names, error formatting and precision type names.
 */
package com.ixtatro

import com.google.android.gms.ads.AdError
import com.ixtatro.ads.admob.AdmobNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {
    @Test
    fun networkNamesComeFromAdapterClasses() {
        assertEquals("Facebook", AdmobNetwork.getNetworkAlias("com.google.ads.mediation.facebook.FacebookAdapter"))
        assertEquals("", AdmobNetwork.getNetworkAlias("com.example."))
        // A null class name gives null, while a null ResponseInfo gives an empty string.
        assertNull(AdmobNetwork.getNetworkAlias(null as String?))
        assertEquals("", AdmobNetwork.getNetworkAlias(null as com.google.android.gms.ads.ResponseInfo?))
        assertEquals("[3] No fill", AdmobNetwork.formatError(AdError(3, "No fill")))
        assertEquals(listOf("UNKNOWN", "ESTIMATED", "PUBLISHER_PROVIDED", "PRECISE", "Invalid"),
            (0..4).map { AdmobNetwork.getPrecisionTypeName(it) })
    }
}
