package com.valderen.mobiletrader.event

/**
 * The start-up configuration (which gives the crypto assets their price scales) arrived: the name
 * HomeSubFragment waits for to scale its rows; DataLoader.loadStartUpConfig posts it as StartUpConfigEvent, so both
 * names are that one class.
 */
typealias AssetScaleEvent = StartUpConfigEvent
