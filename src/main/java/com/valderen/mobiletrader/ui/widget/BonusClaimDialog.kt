/*
 * Shows a fixed-width reward popup whose message is built from the session user's rewardAmt when
 * the dialog is constructed, with a rotating background image. show() is the gate: it displays the
 * dialog only when that amount is positive, then clears it so the same reward is not announced
 * twice. Tapping the claim view opens the bonus screen and closes the popup. Dismissal by any path
 * stops the rotation.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.stripTrailingZeros as formatAmount
import com.valderen.mobiletrader.common.AppUiHelper.fromHtml2
import com.valderen.mobiletrader.common.AppUiHelper.getMainActivity
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.util.FragmentNavigator

class BonusClaimDialog(context: Context = getMainActivity(), themeResId: Int = R.style.DialogStyle) :
    Dialog(context, themeResId) {

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_bonus_claim_dialog, null)
        setContentView(view)

        view.findViewById<View>(R.id.dialog_bonus_claim).setOnClickListener {
            FragmentNavigator.instance.showBonus()
            dismiss()
        }

        // The amount is read here during init, so rewardAmt must already be set when the dialog is
        // constructed; clearing it later in show() does not change this text.
        view.findViewById<TextView>(R.id.dialog_bonus_got).text = fromHtml2(
            String.format(
                getText(R.string.bonus_got), AppSession.instance.user.rewardAmt?.let {
                    formatAmount(it)
                }
            )
        )

        val ivBonusBg = view.findViewById<ImageView>(R.id.dialog_bonus_bg)

        AnimationUtils.loadAnimation(context, R.anim.anim_rotate)?.let {
            ivBonusBg.startAnimation(it)
        }

        // Clears the rotation started above whenever the dialog closes, whether by the claim tap
        // or any other dismissal.
        setOnDismissListener {
            stopAnimation(ivBonusBg, it)
        }

        val layoutParams = window?.attributes
        layoutParams?.width = 280.dpToPxInt()
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }

    private fun stopAnimation(ivBonus: ImageView, dialog: DialogInterface) {
        ivBonus.clearAnimation()
    }

    override fun show() {
        // A null amount counts as 0f. For example, "0" or null fails the check, so nothing is
        // shown and rewardAmt is left as it was.
        if ((AppSession.instance.user.rewardAmt?.parseFloat() ?: 0f) > 0) {
            super.show()
            AppSession.instance.user.rewardAmt = null
        }
    }
}
