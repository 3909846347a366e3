/*
 * Click callback that receives the clicked View and its Int position.
 */
package com.valderen.mobiletrader.interfaces

import android.view.View

interface OnItemClickListener {

    fun onItemClick(view: View, position: Int)

}
