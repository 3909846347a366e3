package com.valderen.mobiletrader.event

/**
 * The deposit addresses finished loading: the name USDTDepositFirstFragment waits for; DataLoader.loadCoinAddress
 * posts it as CoinAddressEvent, so both names are that one class.
 */
typealias CoinAddressLoadedEvent = CoinAddressEvent
