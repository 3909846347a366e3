package com.valderen.mobiletrader.event

/**
 * Member-less class with no data, used by its type alone.
 */
class TriggerEvent
