/*
 * Refresh callbacks like OnPullRefreshListener's, with onPrepareRefresh added and no enable flag.
 */
package com.valderen.mobiletrader.interfaces

interface OnRefresh {

    fun onPrepareRefresh()

    fun onPullStart()

    fun onPullDistance(distance: Int)

    fun onRefresh()

    fun onRefreshStop()

}
