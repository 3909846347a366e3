/*
 * Shows a sample image in a dialog that wraps its content both ways and closes from its close
 * icon.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.mainActivity
class ProofSampleDialog(
    theme: Int = R.style.DialogStyle
) : Dialog(mainActivity, theme) {

    init {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.view_proof_sample, null)

        setContentView(contentView)

        contentView.findViewById<ImageView>(R.id.proof_close).setOnClickListener {
            dismiss()
        }

        val dialogParams = window?.attributes
        dialogParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = dialogParams
    }
}
