package com.valderen.mobiletrader.event

/**
 * Empty class; instances carry no payload and no behaviour.
 */
class PlaceholderEvent
