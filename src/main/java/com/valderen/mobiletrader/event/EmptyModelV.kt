package com.valderen.mobiletrader.event

/**
 * A contract position's margin was adjusted or it was closed: the name CtrAdjustFragment and CtrCloseFragment
 * post; the lists that show positions wait for it as PositionChangedEvent, so both names are that one class.
 */
typealias EmptyModelV = PositionChangedEvent
