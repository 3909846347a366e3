/*
 * Presents a bottom-anchored, full-width date picker over the main activity and reports the chosen
 * date to one listener. Init configures the DatePickerView: text size, formatted month and day
 * wheels, a year range ending at the current year, and hidden unit labels. It then sizes the
 * window and wires the cancel and confirm buttons. While the dialog is visible, the main activity
 * window is set to alpha 0.9, and it is set back to 1 on dismissal.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper.getMainActivity
import com.valderen.mobiletrader.common.makeInvisible
import com.valderen.mobiletrader.ui.widget.datepicker.DatePickerView
import com.valderen.mobiletrader.ui.widget.datepicker.OnDateSelectedListener
import java.util.Calendar

class DatePickerDialog(
    context: Context,
    themeResId: Int = R.style.LoadingDialog
) : Dialog(context, themeResId) {

    private var dateSelectedListener: OnDateSelectedListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        setContentView(inflater.inflate(R.layout.view_date_picker_dialog, null))

        findViewById<DatePickerView>(ViewIds.datepicker).setTextSize(24f, true)
        findViewById<DatePickerView>(ViewIds.datepicker).monthWv.setIntegerNeedFormat(true)
        findViewById<DatePickerView>(ViewIds.datepicker).dayWv.setIntegerNeedFormat(true)
        // The upper bound is read when the dialog is built, so a dialog kept open across a new
        // year keeps the old limit.
        findViewById<DatePickerView>(ViewIds.datepicker).setYearRange(1940, Calendar.getInstance().get(Calendar.YEAR))

        findViewById<DatePickerView>(ViewIds.datepicker).yearTv.makeInvisible()
        findViewById<DatePickerView>(ViewIds.datepicker).monthTv.makeInvisible()
        findViewById<DatePickerView>(ViewIds.datepicker).dayTv.makeInvisible()

        //2、设置窗体显示位置
        window?.setWindowAnimations(R.style.BottomInAnim)
        window?.setGravity(Gravity.BOTTOM)
        //设置窗体的大小
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams

        //3、背景调为半透明黑色
        val attributes = getMainActivity().window.attributes
        setOnShowListener {
            dimWindowOnShow(attributes, it)
        }
        setOnDismissListener {
            restoreWindowOnDismiss(attributes, it)
        }

        //4、设置按钮事件
        findViewById<TextView>(ViewIds.datepicker_cancel).setOnClickListener {
            dismiss()
        }
        // Confirm reads the picker's current year, month and day and passes null as the last
        // argument. The dialog then closes whether or not a listener is set.
        findViewById<TextView>(ViewIds.datepicker_confirm).setOnClickListener {
            dateSelectedListener?.let {
                it.onDateSelected(
                    findViewById<DatePickerView>(ViewIds.datepicker),
                    findViewById<DatePickerView>(ViewIds.datepicker).selectedYear,
                    findViewById<DatePickerView>(ViewIds.datepicker).selectedMonth,
                    findViewById<DatePickerView>(ViewIds.datepicker).selectedDay,
                    null
                )
            }
            dismiss()
        }
    }

    //窗体显示，背景调为半透明黑色，蒙版效果
    private fun dimWindowOnShow(params: WindowManager.LayoutParams, dialog: DialogInterface) {
        params.alpha = 0.9f
        getMainActivity().window.attributes = params
    }

    //窗体消失还原背景
    private fun restoreWindowOnDismiss(params: WindowManager.LayoutParams, dialog: DialogInterface) {
        params.alpha = 1f
        getMainActivity().window.attributes = params
    }

    /**
     * Only one listener is kept, and a later call replaces it. Returning this lets the call be
     * chained onto the constructor.
     */
    fun setOnDateSelectedListener(l: OnDateSelectedListener): DatePickerDialog {
        dateSelectedListener = l
        return this
    }
}
