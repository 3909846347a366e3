/*
 * Pull callbacks: pull start, pulled distance, an enable flag, and refresh start and stop.
 */
package com.valderen.mobiletrader.interfaces

interface OnPullRefreshListener {

    fun onPullStart()

    fun onPullDistance(distance: Int)

    fun onPullEnable(enable: Boolean)

    fun onRefresh()

    fun onRefreshStop()

}
