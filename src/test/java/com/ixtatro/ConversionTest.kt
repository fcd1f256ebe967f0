/*
 * Exercises GoogleConversion against a local ConversionEndpoint that records each raw request
 * line. setUp clears the recorded requests, installs a RecordingProxy and restarts saver, then
 * waits until saver reports it has initialised. The tests cover an attributed first open, an
 * unattributed one, URL encoding of custom events, and sending nothing once the first-open flag is
 * set.
 */
package com.ixtatro

import com.ixtatro.data.GoogleConversion
import host.ConversionEndpoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversionTest {
    private val proxy = RecordingProxy()
    private val endpoint = ConversionEndpoint.start()

    @Before
    fun setUp() {
        endpoint.requests.clear()
        appProxy = proxy.proxy
        // Reset before init so saver starts over with this test's activity.
        saver.sharedPref = null
        saver.init(startActivity())
        assertTrue(awaitTrue { saver.hasInited() })
    }

    @After
    fun tearDown() {
        // Only unattributedFirstOpenIsDropped sets this property to false; clearing it keeps the
        // other tests on the default answer.
        System.clearProperty("conversion.attributed")
    }

    private fun sendFirstOpen() = GoogleConversion().init(org.robolectric.RuntimeEnvironment.getApplication())

    @Test
    fun attributedFirstOpenIsTrackedOnce() {
        sendFirstOpen()
        assertTrue(awaitTrue { endpoint.requests.size == 2 && proxy.calls.isNotEmpty() })
        val firstOpen = endpoint.requests[0]
        assertTrue(firstOpen, firstOpen.startsWith("POST /pagead/conversion/app/1.0?dev_token=YOUR_DEV_TOKEN&link_id=YOUR_LINK_ID&app_event_type=first_open&rdid="))
        assertTrue(firstOpen, firstOpen.contains("&lat=0&"))
        // The second request repeats the first exactly, with the path switched to cross_network.
        assertEquals(firstOpen.replace("/1.0?", "/1.0/cross_network?"), endpoint.requests[1])
        assertEquals(listOf("triggerMediaSourceTracked(Google, 1001, launch, 2001, shooters, , )"), proxy.calls)
        assertTrue(logged("Adjust", "{google_conversion={\"attributed\":true"))
        assertTrue(saver.googleConversionFirstOpenEventSent)
    }

    @Test
    fun unattributedFirstOpenIsDropped() {
        System.setProperty("conversion.attributed", "false")
        sendFirstOpen()
        // The flag is set even when attribution is false, and only the first request reaches the
        // endpoint: no cross-network request and no callback follow.
        assertTrue(awaitTrue { saver.googleConversionFirstOpenEventSent })
        pass(0.5)
        assertEquals(1, endpoint.requests.size)
        assertTrue(proxy.calls.isEmpty())
    }

    @Test
    fun customEventValuesAreEncoded() {
        GoogleConversion().sendCustomEvent("level up", "score=10&rank=gold")
        assertTrue(awaitTrue { endpoint.requests.isNotEmpty() })
        val request = endpoint.requests[0]
        // The space becomes + and the = and & signs are percent-encoded, so the whole data string
        // stays one query value.
        assertTrue(request, request.endsWith("&app_event_name=level+up&app_event_data=score%3D10%26rank%3Dgold"))
    }

    @Test
    fun nothingIsSentOnceFlagged() {
        saver.googleConversionFirstOpenEventSent = true
        sendFirstOpen()
        pass(2.0)
        // With the flag already true, not even the first request is sent.
        assertTrue(endpoint.requests.isEmpty())
    }
}
