/*
 * Wraps one CoinAddress in a read-only property named addr.
 */
package com.valderen.mobiletrader.event

import com.valderen.mobiletrader.network.model.CoinAddress

class CoinAddressHolder(val addr: CoinAddress)
