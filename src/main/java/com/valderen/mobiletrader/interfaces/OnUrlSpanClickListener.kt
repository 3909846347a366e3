/*
 * Callback that receives the clicked widget View and the span's URL string.
 */
package com.valderen.mobiletrader.interfaces

import android.view.View

interface OnUrlSpanClickListener {

    fun onSpanClick(widget: View, url: String)

}
