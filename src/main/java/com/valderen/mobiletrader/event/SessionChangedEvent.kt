package com.valderen.mobiletrader.event

/**
 * The login session changed: the name HomeSubFragment waits for to reload its positions and watchlist;
 * DataLoader posts it as GuestLoginEvent when a guest session replaces the old one, so both names are that one class.
 */
typealias SessionChangedEvent = GuestLoginEvent
