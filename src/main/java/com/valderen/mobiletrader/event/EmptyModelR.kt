package com.valderen.mobiletrader.event

/**
 * The user logged in: the name LoginFragment waits for to close itself; AppSession.saveLogin posts it as
 * LoginEvent, so both names are that one class.
 */
typealias EmptyModelR = LoginEvent
