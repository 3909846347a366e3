package com.valderen.mobiletrader.event

/**
 * The account in use changed: the name the wallet, home and asset pages wait for; AppSession posts it as
 * AccountResetEvent when it switches between the real, demo and welcome accounts, so both names are that one class.
 */
typealias AccountChangedEvent = AccountResetEvent
