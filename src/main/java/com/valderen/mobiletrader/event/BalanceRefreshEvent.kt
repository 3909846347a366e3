package com.valderen.mobiletrader.event

/**
 * The coin's balance should be loaded again: the name CoinFlowFragment waits for; the welcome-bonus withdraw
 * page it opened posts it as HideLoadingEvent once its request is answered, so both names are that one class.
 */
typealias BalanceRefreshEvent = HideLoadingEvent
