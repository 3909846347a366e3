/*
 * Callback that receives a changed input value as a String.
 */
package com.valderen.mobiletrader.interfaces

interface InputChangeListener {

    fun onChange(value: String)

}
