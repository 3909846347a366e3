/*
 * Takes all five values, including a CryptoNetwork, at construction; equality is by identity.
 */
package com.valderen.mobiletrader.network.model

import com.valderen.mobiletrader.network.result.CryptoNetwork

class CryptoInfo(
    var symbol: String,
    var image: String,
    var name: String,
    var uniqueId: String,
    var network: CryptoNetwork
)
