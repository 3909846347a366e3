package com.valderen.mobiletrader.event

/**
 * Field-free class whose instances hold no data to read.
 */
class PulseEvent
