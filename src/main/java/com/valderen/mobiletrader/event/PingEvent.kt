package com.valderen.mobiletrader.event

/**
 * Class without fields or methods; its type is its only content.
 */
class PingEvent
