/*
 * Holds an asset id string together with an enabled flag, immutably.
 */
package com.valderen.mobiletrader.event

class AssetSelection(
    val assetId: String,
    val enabled: Boolean,
)
