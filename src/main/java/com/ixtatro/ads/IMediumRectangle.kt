/*
 * Medium rectangle contract: load, anchor-margin positioning, visibility and teardown.
 */
package com.ixtatro.ads

interface IMediumRectangle {
    fun load()
    fun setPosition(topAnchorMargin: Int, bottomAnchorMargin: Int, leftAnchorMargin: Int, rightAnchorMargin: Int)
    var visible: Boolean
    fun destory()
}
