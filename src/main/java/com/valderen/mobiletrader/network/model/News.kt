/*
 * One news entry with both a text date and dateTs; picture may be null.
 */
package com.valderen.mobiletrader.network.model

data class News(
    var link: String,
    var date: String,
    var title: String,
    var source: String,
    var dateTs: Long,
    var picture: String?
)
