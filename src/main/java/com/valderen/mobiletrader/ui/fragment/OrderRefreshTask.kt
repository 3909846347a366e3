/*
 * Runnable that posts a new OrderRefreshEvent through the app's event helper each time it runs.
 */
package com.valderen.mobiletrader.ui.fragment

import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.event.OrderRefreshEvent

class OrderRefreshTask : Runnable {
    override fun run() {
        postEvent(OrderRefreshEvent())
    }

}
