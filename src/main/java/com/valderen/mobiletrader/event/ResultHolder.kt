package com.valderen.mobiletrader.event

/**
 * Wraps one result string in a single read-only property.
 */
class ResultHolder(val result: String)
