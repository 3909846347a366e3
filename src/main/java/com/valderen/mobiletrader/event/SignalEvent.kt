package com.valderen.mobiletrader.event

/**
 * Empty type; instances are told apart from others only by class.
 */
class SignalEvent
