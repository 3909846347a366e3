package com.valderen.mobiletrader.ui.widget.datepicker

/**
 * Hears the date confirmed on a DatePickerView: month is 1–12; extra carries nothing the current
 * callers use.
 */
fun interface OnDateSelectedListener {
    fun onDateSelected(view: DatePickerView, year: Int, month: Int, day: Int, extra: Any?)
}
