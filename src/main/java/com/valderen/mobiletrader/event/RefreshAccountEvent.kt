package com.valderen.mobiletrader.event

/**
 * The crypto account's balances should be loaded again: the name AssetSubFragment waits for; DataLoader
 * posts it as ExchangeLoginEvent once the exchange account is logged in, so both names are that one class.
 */
typealias RefreshAccountEvent = ExchangeLoginEvent
