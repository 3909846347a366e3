package com.valderen.mobiletrader.event

/**
 * The contest list should be loaded again: the name ContestFragment waits for; a sign-up card posts it as
 * CountdownFinishedEvent when its countdown ends, so both names are that one class.
 */
typealias ContestRefreshEvent = CountdownFinishedEvent
