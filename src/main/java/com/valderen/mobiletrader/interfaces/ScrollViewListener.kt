/*
 * Scroll callback that receives the view with its new and old x and y offsets.
 */
package com.valderen.mobiletrader.interfaces

import android.view.View

interface ScrollViewListener {

    fun onScrollChanged(v: View, scrollX: Int, scrollY: Int, oldX: Int, oldY: Int)

}
