/*
 * Plain holder for one mutable network name, with no request attached.
 */
package com.valderen.mobiletrader.network.result

class CryptoNetwork(
    var name: String
) {
}
