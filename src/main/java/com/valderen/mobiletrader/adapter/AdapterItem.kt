/*
 * Base row model: a nullable payload plus a view-type number for adapters.
 */
package com.valderen.mobiletrader.adapter

abstract class AdapterItem<T> {
    var item: T? = null

    @JvmName("itemSet") fun setItem(value: T?) {
        item = value
    }

    abstract fun getViewType(): Int

    companion object
}
