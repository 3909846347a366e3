// Stand-in for KLineEntity of the KLineChart library (com.github.fujianlian:KLineChart), which is not served.
package com.github.fujianlian.klinechart

/**
 * One bar of a K-line series. The bar fields come from the server's trendbarList (read by Gson) or are set by the
 * callers; the indicator fields are filled by [DataHelper.calculate] and are NaN where a bar has too little history.
 */
class KLineEntity {
    var period: String = ""
    /** Start of the bar, epoch milliseconds. */
    var timestamp: Long = 0
    var open = 0f
    var high = 0f
    var low = 0f
    var close = 0f
    var volume = 0f
    /** The ask price, kept on the newest bar. */
    var ask = 0f
    /** Change of the bar (close - open) and the change in percent of open. */
    var chvl = 0f
    var chpg = 0f

    /** MA(5), MA(10), MA(20) of the close. */
    var ma5 = Float.NaN
    var ma10 = Float.NaN
    var ma20 = Float.NaN
    /** BOLL(20, 2): middle, upper and lower band. */
    var mb = Float.NaN
    var up = Float.NaN
    var dn = Float.NaN
    /** MACD(12, 26, 9): DIF, DEA (signal) and the histogram DIF - DEA. */
    var dif = Float.NaN
    var dea = Float.NaN
    var macd = Float.NaN
    /** KDJ(9, 3, 3). */
    var k = Float.NaN
    var d = Float.NaN
    var j = Float.NaN
    /** RSI(14), Wilder's smoothing. */
    var rsi = Float.NaN
}
