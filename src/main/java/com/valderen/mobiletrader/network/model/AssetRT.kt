package com.valderen.mobiletrader.network.model

/**
 * The latest bid and ask of the asset with this sid, as the trade socket pushed them.
 */
class AssetRT(val sid: Int, var bid: Float, var ask: Float)
