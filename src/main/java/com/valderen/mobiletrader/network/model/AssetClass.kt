package com.valderen.mobiletrader.network.model

/**
 * An asset category or exchange; lanKey is the localization key of its name.
 */
class AssetClass {
    var id: Int = 0
    var name: String = ""
    var lanKey: String = ""
    var hasExchange: Boolean = false
    var assetCount: Int = 0
    var path: String = ""
}
