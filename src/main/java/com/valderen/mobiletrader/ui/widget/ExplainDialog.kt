/*
 * Shows a 280 dp wide dialog with an optional title, a message and an OK button that closes it.
 * The constructor inflates the layout, wires the button and sizes the window, and callers fill the
 * text with setContent.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.hide
class ExplainDialog(
    context: Context,
    theme: Int = R.style.DialogStyle
) : Dialog(context, theme) {
    private val contentView: View
    private val titleView: TextView
    private val messageView: TextView

    init {
        val inflater = LayoutInflater.from(context)
        contentView = inflater.inflate(R.layout.view_explain, null)

        setContentView(contentView)

        titleView = contentView.findViewById(R.id.explain_title)
        messageView = contentView.findViewById(R.id.explain_text)
        contentView.findViewById<View>(R.id.explain_ok).setOnClickListener {
            dismiss()
        }

        // Window attributes are read, changed and written back, because changing the copy alone
        // would not resize the window.
        val dialogParams = window?.attributes
        dialogParams?.width = dpToPxInt(280)
        dialogParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = dialogParams
    }

    fun setContent(title: String?, contentTxt: String) {
        // A null or empty title hides the title view, and a non-empty one makes it visible again,
        // so one dialog can be reused with and without a title.
        if (title.isNullOrEmpty()) {
            hide(titleView)
        } else {
            titleView.text = title
            titleView.visibility = View.VISIBLE
        }
        messageView.text = contentTxt
    }
}
