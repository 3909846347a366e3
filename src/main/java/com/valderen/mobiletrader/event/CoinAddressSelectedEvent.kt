package com.valderen.mobiletrader.event

import com.valderen.mobiletrader.network.model.CoinAddress

/**
 * An address picked from the address book, for the withdraw form.
 */
class CoinAddressSelectedEvent(val address: CoinAddress)
