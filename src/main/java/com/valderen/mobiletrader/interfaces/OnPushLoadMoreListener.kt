/*
 * Push callbacks: an enable flag, pushed distance as an Int, and load more.
 */
package com.valderen.mobiletrader.interfaces

interface OnPushLoadMoreListener {

    fun onPushEnable(enable: Boolean)

    fun onPushDistance(distance: Int)

    fun onLoadMore()

}
