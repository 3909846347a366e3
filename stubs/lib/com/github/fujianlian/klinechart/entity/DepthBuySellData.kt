// Stand-in for entity.DepthBuySellData of the KLineChart library (com.github.fujianlian:KLineChart), which is not served.
package com.github.fujianlian.klinechart.entity

/** One level of an order book: its price and the amount offered at that price. */
class DepthBuySellData(var price: Float, var volume: Float)
