// Stand-in for DataHelper of the KLineChart library (com.github.fujianlian:KLineChart), which is not served.
package com.github.fujianlian.klinechart

import kotlin.math.sqrt

/** Computes the chart indicators of a series (oldest bar first) into its [KLineEntity] fields. */
object DataHelper {

    /** Recomputes MA, BOLL, MACD, KDJ and RSI over the whole series. */
    fun calculate(datas: List<KLineEntity>) {
        calculateMA(datas)
        calculateBOLL(datas)
        calculateMACD(datas)
        calculateKDJ(datas)
        calculateRSI(datas)
    }

    /** Mean close of the last [n] bars, NaN for the first n - 1 bars. */
    private fun movingAverage(datas: List<KLineEntity>, n: Int): FloatArray {
        val result = FloatArray(datas.size)
        var sum = 0.0
        for (i in datas.indices) {
            sum += datas[i].close
            if (i >= n) sum -= datas[i - n].close
            result[i] = if (i >= n - 1) (sum / n).toFloat() else Float.NaN
        }
        return result
    }

    private fun calculateMA(datas: List<KLineEntity>) {
        val ma5 = movingAverage(datas, 5)
        val ma10 = movingAverage(datas, 10)
        val ma20 = movingAverage(datas, 20)
        datas.forEachIndexed { i, e ->
            e.ma5 = ma5[i]
            e.ma10 = ma10[i]
            e.ma20 = ma20[i]
        }
    }

    /** BOLL(20, 2): MA(20) with bands two population standard deviations above and below. */
    private fun calculateBOLL(datas: List<KLineEntity>) {
        val n = 20
        val mb = movingAverage(datas, n)
        datas.forEachIndexed { i, e ->
            e.mb = mb[i]
            if (i < n - 1) {
                e.up = Float.NaN
                e.dn = Float.NaN
            } else {
                var sq = 0.0
                for (p in i - n + 1..i) sq += (datas[p].close - mb[i]).toDouble().let { it * it }
                val sd = sqrt(sq / n).toFloat()
                e.up = mb[i] + 2 * sd
                e.dn = mb[i] - 2 * sd
            }
        }
    }

    /** MACD(12, 26, 9): DIF = EMA12 - EMA26, DEA = EMA9 of DIF, histogram DIF - DEA; EMAs start at the first value. */
    private fun calculateMACD(datas: List<KLineEntity>) {
        var ema12 = 0.0
        var ema26 = 0.0
        var dea = 0.0
        datas.forEachIndexed { i, e ->
            val close = e.close.toDouble()
            if (i == 0) {
                ema12 = close
                ema26 = close
            } else {
                ema12 += (close - ema12) * 2 / (12 + 1)
                ema26 += (close - ema26) * 2 / (26 + 1)
            }
            val dif = ema12 - ema26
            dea = if (i == 0) dif else dea + (dif - dea) * 2 / (9 + 1)
            e.dif = dif.toFloat()
            e.dea = dea.toFloat()
            e.macd = (dif - dea).toFloat()
        }
    }

    /**
     * KDJ(9, 3, 3): RSV = (close - lowest low) / (highest high - lowest low) * 100 over 9 bars,
     * K = 2/3 K' + 1/3 RSV, D = 2/3 D' + 1/3 K (K' and D' start at 50), J = 3K - 2D. A flat range counts as RSV 50.
     */
    private fun calculateKDJ(datas: List<KLineEntity>) {
        val n = 9
        var k = 50.0
        var d = 50.0
        datas.forEachIndexed { i, e ->
            if (i < n - 1) {
                e.k = Float.NaN
                e.d = Float.NaN
                e.j = Float.NaN
                return@forEachIndexed
            }
            var high = e.high
            var low = e.low
            for (p in i - n + 1 until i) {
                high = maxOf(high, datas[p].high)
                low = minOf(low, datas[p].low)
            }
            val rsv = if (high > low) (e.close - low) * 100.0 / (high - low) else 50.0
            k = (2 * k + rsv) / 3
            d = (2 * d + k) / 3
            e.k = k.toFloat()
            e.d = d.toFloat()
            e.j = (3 * k - 2 * d).toFloat()
        }
    }

    /** RSI(14) = 100 - 100 / (1 + average gain / average loss), averages smoothed after Wilder; NaN before bar 14. */
    private fun calculateRSI(datas: List<KLineEntity>) {
        val n = 14
        var gain = 0.0
        var loss = 0.0
        datas.forEachIndexed { i, e ->
            if (i == 0) {
                e.rsi = Float.NaN
                return@forEachIndexed
            }
            val change = (e.close - datas[i - 1].close).toDouble()
            val up = maxOf(change, 0.0)
            val down = maxOf(-change, 0.0)
            if (i <= n) {
                gain += up / n
                loss += down / n
            } else {
                gain = (gain * (n - 1) + up) / n
                loss = (loss * (n - 1) + down) / n
            }
            e.rsi = when {
                i < n -> Float.NaN
                loss == 0.0 -> if (gain == 0.0) 50f else 100f
                else -> (100 - 100 / (1 + gain / loss)).toFloat()
            }
        }
    }
}
