/*
 * Describes one video entry; all three strings are required and non-null.
 */
package com.valderen.mobiletrader.network.model

data class Videos(
    var video: String,
    var pic: String,
    var title: String
)
