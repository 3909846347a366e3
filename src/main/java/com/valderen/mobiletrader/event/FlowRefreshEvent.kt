package com.valderen.mobiletrader.event

/**
 * The coin's balance and flows should be loaded again: the name CoinFlowFragment waits for; the withdraw page
 * it opened posts it as RequestFinishedEvent once its request is answered, so both names are that one class.
 */
typealias FlowRefreshEvent = RequestFinishedEvent
