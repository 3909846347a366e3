/*
 * Row model of any payload that reports the fixed view type 100000.
 */
package com.valderen.mobiletrader.adapter

class LargeSpacerItem : AdapterItem<Any>() {
    private val type = 100000

    override fun getViewType() = type

    companion object
}
