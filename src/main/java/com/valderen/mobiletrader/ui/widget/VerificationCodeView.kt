/*
 * init lays a row of six boxes first and then the EditText over the same area, so the input sits
 * on top and receives taps and typing. Every text change reaches onCodeChanged through the
 * watcher. onCodeChanged copies the characters into the boxes and then notifies the listener.
 * clearCode works only through the input, so clearing follows that same path.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Six boxes for a numeric verification code. The digits are typed into an invisible input over the
 * boxes; the listener hears every change and, once all six are in, the finished code.
 */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnCodeFinishListener {
        fun onTextChange(view: View?, content: String)

        fun onComplete(view: View?, content: String)
    }

    /**
     * This one value sets the number of boxes, the input's length cap and the completion check, so
     * all three stay in step.
     */
    private val codeLength = 6
    private val boxes = ArrayList<TextView>()
    private val input = EditText(context)
    private var listener: OnCodeFinishListener? = null

    init {
        val density = resources.displayMetrics.density
        val row = LinearLayout(context)
        repeat(codeLength) {
            val box = TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 22f
                setTextColor(Color.BLACK)
                minHeight = (48 * density).toInt()
                background = GradientDrawable().apply {
                    // The border is one density-scaled pixel wide, and never less than 1 px on
                    // low-density screens.
                    setStroke(density.toInt().coerceAtLeast(1), Color.LTGRAY)
                    cornerRadius = 4 * density
                }
            }
            // A zero width with weight 1 splits the row equally among the six boxes.
            val params = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            params.setMargins((4 * density).toInt(), 0, (4 * density).toInt(), 0)
            row.addView(box, params)
            boxes.add(box)
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        input.apply {
            setBackgroundColor(Color.TRANSPARENT)
            // Transparent text, background and cursor leave the boxes as the only visible copy of
            // the digits.
            setTextColor(Color.TRANSPARENT)
            isCursorVisible = false
            inputType = InputType.TYPE_CLASS_NUMBER
            // The cap cuts typed or pasted text at six characters, so the length can equal six but
            // never exceed it.
            filters = arrayOf(InputFilter.LengthFilter(codeLength))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // The watcher passes the whole current text, not the edit; a null Editable becomes
                // an empty code.
                override fun afterTextChanged(s: Editable?) = onCodeChanged(s?.toString() ?: "")
            })
        }
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun onCodeChanged(code: String) {
        // Every box is rewritten on each change; for example, "123" fills boxes 0–2 and blanks
        // boxes 3–5, which also clears boxes after a deletion.
        boxes.forEachIndexed { i, box -> box.text = code.getOrNull(i)?.toString() ?: "" }
        listener?.onTextChange(this, code)
        // onTextChange always comes first; onComplete fires each time the length reaches six, so
        // deleting and retyping the last digit reports the code again.
        if (code.length == codeLength) listener?.onComplete(this, code)
    }

    fun setOnCodeFinishListener(listener: OnCodeFinishListener?) {
        this.listener = listener
    }

    /** Empties the boxes for a new code. */
    fun clearCode() {
        // setText goes through the watcher, so the boxes empty and the listener hears onTextChange
        // with an empty code.
        input.setText("")
    }
}
