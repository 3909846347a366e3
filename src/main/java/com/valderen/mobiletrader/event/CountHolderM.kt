package com.valderen.mobiletrader.event

/**
 * Posted by the fingerprint dialog with its mode after a successful check. It is a CountHolder,
 * so the lock screen waiting for a CountHolder closes on it too.
 */
class CountHolderM(count: Int) : CountHolder(count)
