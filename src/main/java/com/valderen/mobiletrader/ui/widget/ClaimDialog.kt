/*
 * Shows a confirmation popup from view_claim_dialog whose OK view only dismisses it. The window is
 * 280dp wide and wraps its content in height. It has no callbacks or state beyond that.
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
class ClaimDialog(context: Context = getMainActivity(), themeResId: Int = R.style.DialogStyle) :
    Dialog(context, themeResId) {

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_claim_dialog, null)
        setContentView(view)

        view.findViewById<View>(R.id.dialog_claim_ok).setOnClickListener {
            dismiss()
        }

        // Sizing is applied after setContentView, and it is skipped silently when window is null.
        val layoutParams = window?.attributes
        layoutParams?.width = 280.dpToPxInt()
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }
}
