package com.valderen.mobiletrader.event

/**
 * The withdraw address book changed: the name CoinAddressFragment waits for. CoinAddAddressFragment
 * posts it as EmptyModelF once an address is saved, so both names are that one class.
 */
typealias AddressListChangedEvent = EmptyModelF
