package com.valderen.mobiletrader.event

/**
 * The home tabs were loaded. Carries nothing; the type is the signal.
 */
class HomeTabsEvent
