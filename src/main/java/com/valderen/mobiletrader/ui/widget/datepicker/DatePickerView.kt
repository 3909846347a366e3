package com.valderen.mobiletrader.ui.widget.datepicker

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.util.Calendar

/**
 * Year, month and day wheels, each with a label under it. The day wheel follows the length of the
 * chosen month; months and days count from 1.
 */
class DatePickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** A wheel of whole numbers, optionally shown with two digits ("01"). */
    class WheelView(context: Context) : NumberPicker(context) {
        fun setIntegerNeedFormat(needFormat: Boolean) {
            setFormatter(if (needFormat) Formatter { String.format("%02d", it) } else null)
        }
    }

    val yearWv = WheelView(context)
    val monthWv = WheelView(context)
    val dayWv = WheelView(context)
    val yearTv = TextView(context)
    val monthTv = TextView(context)
    val dayTv = TextView(context)

    val selectedYear get() = yearWv.value
    val selectedMonth get() = monthWv.value
    val selectedDay get() = dayWv.value

    init {
        orientation = HORIZONTAL
        val today = Calendar.getInstance()
        yearWv.minValue = 1900
        yearWv.maxValue = today.get(Calendar.YEAR)
        yearWv.value = today.get(Calendar.YEAR)
        monthWv.minValue = 1
        monthWv.maxValue = 12
        monthWv.value = today.get(Calendar.MONTH) + 1
        dayWv.minValue = 1
        updateDays()
        dayWv.value = today.get(Calendar.DAY_OF_MONTH)
        yearWv.setOnValueChangedListener { _, _, _ -> updateDays() }
        monthWv.setOnValueChangedListener { _, _, _ -> updateDays() }
        addColumn(yearWv, yearTv, "Y")
        addColumn(monthWv, monthTv, "M")
        addColumn(dayWv, dayTv, "D")
    }

    private fun addColumn(wheel: WheelView, label: TextView, text: String) {
        val column = LinearLayout(context)
        column.orientation = VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        label.text = text
        label.gravity = Gravity.CENTER
        column.addView(wheel)
        column.addView(label)
        addView(column, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Keeps the day wheel within the chosen month (28 to 31 days). */
    private fun updateDays() {
        val month = Calendar.getInstance()
        month.clear()
        month.set(selectedYear, selectedMonth - 1, 1)
        dayWv.maxValue = month.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /** The years offered, first to last; the chosen year is kept within them. */
    fun setYearRange(first: Int, last: Int) {
        yearWv.minValue = first
        yearWv.maxValue = last
        updateDays()
    }

    /** Text size of the wheels, in sp when isSp, else in pixels (the wheels take it from Android 10). */
    fun setTextSize(size: Float, isSp: Boolean) {
        val px = if (isSp) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics) else size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listOf(yearWv, monthWv, dayWv).forEach { it.textSize = px }
        }
    }
}
