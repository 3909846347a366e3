package com.valderen.mobiletrader.event

/**
 * Class with no state; each instance is identical in content.
 */
class TickEvent
