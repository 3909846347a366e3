/*
 * Callback with one method for each dialog button, left and right.
 */
package com.valderen.mobiletrader.interfaces

interface OnAlertDialogBtnClickListener {

    fun onLeftClick()

    fun onRightClick()

}
