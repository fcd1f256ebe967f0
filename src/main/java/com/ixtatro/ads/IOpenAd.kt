/*
 * App open ad contract exposing readiness plus load and show.
 */
package com.ixtatro.ads

interface IOpenAd {
    val isReady: Boolean
    fun load()
    fun show()
}
