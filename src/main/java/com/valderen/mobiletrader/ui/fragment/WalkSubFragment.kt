/*
 * Fills one walk-through page with a title, description and image chosen by the constructor's
 * position, 0 to 3. Each title opens with a figure drawn in the golden color at 1.6 times size: a
 * fixed literal on pages 0 to 2, and the text before the first newline of a string resource on
 * page 3. Only page 3 shows the sign-in and sign-up row and wires both buttons to onClick. onClick
 * opens login or registration, then posts WalkThroughExitEvent, which WalkThroughFragment handles.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.WalkThroughExitEvent
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * Walk Through 步骤子 Fragment
 */
class WalkSubFragment(private val position: Int) : BaseFragment(), View.OnClickListener {
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_walk_sub, container, false)
    }

    /**
     * Clicks come only from the two buttons wired on page 3. Each one is identified by comparing
     * the clicked view with a fresh lookup by id.
     */
    override fun onClick(v: View?) {
        val clName = javaClass.simpleName
        // When AppUiHelper.shouldSkip reports true for this class name, the click does nothing:
        // there is no navigation and no exit event.
        if (AppUiHelper.shouldSkip(clName)) {
            return
        }
        if (v == requireView().findViewById<RTextView>(ViewIds.walk_sign_in)) {
            FragmentNavigator.instance.showLogin()
        } else if (v == requireView().findViewById<RTextView>(ViewIds.walk_sign_up)) {
            FragmentNavigator.instance.showRegister()
        }
        // Posted after either button opens its screen; WalkThroughFragment answers it by calling
        // loadWhenVisible.
        AppUiHelper.postEvent(WalkThroughExitEvent())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val goldenColor = AppUiHelper.getColor(R.color.golden4)
        // The bare position number is only a default title. The when below overwrites it for
        // positions 0 to 3, so it stays on screen only for any other position.
        requireView().findViewById<TextView>(ViewIds.walk_title).text = position.toString()
        when (position) {
            0 -> {
                // Span end 4 is the length of "300+", so color and size cover only the figure
                // before the newline. Keep the index in step with the literal.
                val ssb = SpannableString("300+\n" + AppUiHelper.getText(R.string.assets))
                ssb.setSpan(ForegroundColorSpan(goldenColor), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                ssb.setSpan(RelativeSizeSpan(1.6f), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                requireView().findViewById<TextView>(ViewIds.walk_title).text = ssb
                requireView().findViewById<TextView>(ViewIds.walk_desc).text = AppUiHelper.getText(R.string.walk_1)
                requireView().findViewById<ImageView>(ViewIds.walk_img).setImageResource(R.drawable.walk_img_1)
            }
            1 -> {
                // "$10,000+" is 8 characters, which matches the span end. A $ before a digit is
                // not a Kotlin template, so it is shown as written.
                val ssb = SpannableString("$10,000+\n" + AppUiHelper.getText(R.string.demo_fund))
                ssb.setSpan(ForegroundColorSpan(goldenColor), 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                ssb.setSpan(RelativeSizeSpan(1.6f), 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                requireView().findViewById<TextView>(ViewIds.walk_title).text = ssb
                requireView().findViewById<TextView>(ViewIds.walk_desc).text = AppUiHelper.getText(R.string.walk_2)
                requireView().findViewById<ImageView>(ViewIds.walk_img).setImageResource(R.drawable.walk_img_2)
            }
            2 -> {
                // "50%" is 3 characters, the span end used for both spans.
                val ssb = SpannableString("50%\n" + AppUiHelper.getText(R.string.deposit_bonus))
                ssb.setSpan(ForegroundColorSpan(goldenColor), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                ssb.setSpan(RelativeSizeSpan(1.6f), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                requireView().findViewById<TextView>(ViewIds.walk_title).text = ssb
                requireView().findViewById<TextView>(ViewIds.walk_desc).text = AppUiHelper.getText(R.string.walk_3)
                requireView().findViewById<ImageView>(ViewIds.walk_img).setImageResource(R.drawable.walk_img_3)
            }
            3 -> {
                // Here the highlighted range is found in the localized text: it runs from the
                // start to the first newline. top_vc must contain a newline, or indexOf gives -1
                // as the span end.
                val topText = AppUiHelper.getText(R.string.top_vc)
                val ssb = SpannableString(topText)
                ssb.setSpan(
                    ForegroundColorSpan(goldenColor),
                    0,
                    topText.indexOf("\n"),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                ssb.setSpan(
                    RelativeSizeSpan(1.6f),
                    0,
                    topText.indexOf("\n"),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                requireView().findViewById<TextView>(ViewIds.walk_title).text = ssb
                requireView().findViewById<TextView>(ViewIds.walk_desc).text = AppUiHelper.getText(R.string.walk_4)
                // Only the last page reveals the sign row and attaches this fragment as its click
                // listener, so earlier pages never route clicks to onClick.
                val llBottom = requireView().findViewById<LinearLayout>(ViewIds.walk_sign)
                show(llBottom)
                val tvLogin = requireView().findViewById<RTextView>(ViewIds.walk_sign_in)
                setOnClick(tvLogin, this)
                val tvRegister = requireView().findViewById<RTextView>(ViewIds.walk_sign_up)
                setOnClick(tvRegister, this)
                requireView().findViewById<ImageView>(ViewIds.walk_img).setImageResource(R.drawable.walk_img_4)
            }
        }
    }
}
