/*
 * Banner ad contract: load, toggle visibility, then tear down.
 */
package com.ixtatro.ads

interface IBanner {
    fun load()
    var visible: Boolean
    fun destory()

}
