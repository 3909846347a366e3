/*
 * Gives empty bodies to every OnRefresh method except onRefresh, so a subclass has to implement
 * only onRefresh.
 */
package com.valderen.mobiletrader.interfaces

abstract class OnRefreshAdapter : OnRefresh {

    override fun onPrepareRefresh() {
        
    }

    override fun onPullStart() {
        
    }

    override fun onPullDistance(distance: Int) {
        
    }

    override fun onRefreshStop() {
        
    }

}
