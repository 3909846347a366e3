/*
 * Row model of any payload that reports the fixed view type 10000.
 */
package com.valderen.mobiletrader.adapter

class SpacerItem : AdapterItem<Any>() {
    private val type = 10000

    override fun getViewType() = type

    companion object
}
