package com.valderen.mobiletrader.event

/**
 * A finance or contract position was closed or an order cancelled: the name its rows and PositionDetailFragment
 * post; the lists that show positions wait for it as PositionChangedEvent, so both names are that one class.
 */
typealias EmptyModelE = PositionChangedEvent
