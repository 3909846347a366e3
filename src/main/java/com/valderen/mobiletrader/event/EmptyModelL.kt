package com.valderen.mobiletrader.event

/**
 * The crypto wallet's total is cleared: the name AssetFragment waits for; AppSession posts it as AccountResetEvent
 * on a switch between the real, demo and welcome accounts, so both names are that one class.
 */
typealias EmptyModelL = AccountResetEvent
