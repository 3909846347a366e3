/*
 * Pairs a text string with an Int drawableRes, both mutable.
 */
package com.valderen.mobiletrader.network.model

class SingleTv(
    var text: String, var drawableRes: Int
) {
}
