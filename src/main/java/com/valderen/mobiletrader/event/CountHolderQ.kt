package com.valderen.mobiletrader.event

/**
 * Asks the home page to show one of its tabs (0 = positions).
 */
class CountHolderQ(val count: Int)
