/*
 * Shows a plain popup from view_bonus_dialog that has a single close view, which dismisses it. The
 * window is 280dp wide and its height follows the content. It keeps no state of its own.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.getMainActivity
class BonusDialog(context: Context = getMainActivity()) : Dialog(context, R.style.DialogStyle) {

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_bonus_dialog, null)
        setContentView(view)

        view.findViewById<View>(R.id.dialog_bonus_close).setOnClickListener {
            dismiss()
        }

        // When window is null, both safe calls skip the change and the theme's size stays.
        val layoutParams = window?.attributes
        layoutParams?.width = 280.dpToPxInt()
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }
}
