package com.valderen.mobiletrader.event

/**
 * The start-up configuration was loaded. Carries nothing; the type is the signal.
 */
class StartUpConfigEvent
