/*
 * Wraps a single Country value in one read-only property.
 */
package com.valderen.mobiletrader.event

import com.valderen.mobiletrader.network.model.Country

class CountryHolder(val country: Country)
