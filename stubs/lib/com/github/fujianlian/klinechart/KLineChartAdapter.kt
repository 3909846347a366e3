// Stand-in for KLineChartAdapter of the KLineChart library (com.github.fujianlian:KLineChart), which is not served.
package com.github.fujianlian.klinechart

import android.database.DataSetObservable
import android.database.DataSetObserver

/** The series a [KLineChartView] shows, oldest bar first; the chart redraws on [notifyDataSetChanged]. */
class KLineChartAdapter {
    val datas = ArrayList<KLineEntity>()
    private val observable = DataSetObservable()

    /**
     * The callers hand over their whole series, ending with the newest bar (a first load, a new period, or the
     * series with a new bar appended); it becomes what is shown. Passing [datas] itself keeps it.
     */
    fun addFooterData(data: List<KLineEntity>) {
        if (data === datas) return
        datas.clear()
        datas.addAll(data)
    }

    /** Puts older bars before the shown ones. */
    fun addHeaderData(data: List<KLineEntity>) {
        datas.addAll(0, data)
    }

    fun clearData() {
        datas.clear()
    }

    fun notifyDataSetChanged() {
        observable.notifyChanged()
    }

    internal fun registerDataSetObserver(observer: DataSetObserver) = observable.registerObserver(observer)

    internal fun unregisterDataSetObserver(observer: DataSetObserver) = observable.unregisterObserver(observer)
}
