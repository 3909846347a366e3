package com.valderen.mobiletrader.event

/**
 * The withdraw address book changed. Carries nothing; the type is the signal.
 */
class AddressListChangedEvent
