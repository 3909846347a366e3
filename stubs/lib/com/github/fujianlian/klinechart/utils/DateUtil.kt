// Stand-in for utils.DateUtil of the KLineChart library (com.github.fujianlian:KLineChart), which is not served.
package com.github.fujianlian.klinechart.utils

import java.text.SimpleDateFormat
import java.util.Locale

/** Shared date formats; callers format epoch milliseconds with them, on the main thread. */
object DateUtil {
    val longTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val standardTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    val shortTimeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    val mdhFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    val ymdFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val monthFormat = SimpleDateFormat("MM-dd", Locale.getDefault())
    val hmFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /** English day names ("Mon".."Sun"): the caller maps them to its own texts. */
    val weekFormat = SimpleDateFormat("EEE", Locale.ENGLISH)
}
