/*
 * Shows a square loading dialog that outside touches cannot close, with its width read from a
 * dimension resource and its height copied from that width.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.app
class LoadingDialog(
    context: Context,
    theme: Int = R.style.LoadingDialog
) : Dialog(context, theme) {

    init {
        // Only outside touches are blocked, and nothing here changes whether the back key cancels
        // the dialog.
        setCanceledOnTouchOutside(false)

        val inflater = LayoutInflater.from(context)
        setContentView(inflater.inflate(R.layout.view_loading, null))

        val dialogParams = window?.attributes
        dialogParams?.width = app.resources.getDimension(R.dimen.loading_dialog_width).toInt()
        if (dialogParams != null) {
            // Height copies the width, so a 120 px dimension gives a 120 × 120 px window.
            dialogParams.height = dialogParams.width
        }
        window?.attributes = dialogParams
    }
}
