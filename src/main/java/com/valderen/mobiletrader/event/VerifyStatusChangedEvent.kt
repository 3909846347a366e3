package com.valderen.mobiletrader.event

/**
 * An identity verification step was done: the name VerifyProgressFragment waits for; the steps post it as
 * EmptyModelF (the details form, the phone switch) and RefreshEvent (the uploads), so these names are that one class.
 */
typealias VerifyStatusChangedEvent = EmptyModelF
