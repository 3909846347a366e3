/*
 * Shows a fingerprint check screen with AppSession.user.ema_xx_il in its text field and opens the
 * fingerprint dialog by itself half a second after the view is created. Tapping the fingerprint
 * icon opens the dialog again, while the password login link logs out and shows the login screen.
 * OperationResult and CountHolder events call loadWhenVisible.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.CountHolder
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

class VerifyFingerprintFragment : BaseFragment(), View.OnClickListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.fp_email).text = AppSession.user.ema_xx_il
        requireView().findViewById<ImageView>(ViewIds.fp_touch_id).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.fp_pwd_login).setOnClick(this)

        // Starts the fingerprint check automatically if the page is still shown.
        AppSession.mainHandler.postDelayed({
            // Safe calls on this.view mean nothing happens if the view is gone when the 500 ms
            // delay ends.
            this.view?.findViewById<ImageView>(ViewIds.fp_touch_id)?.performClick()
        }, 500)
    }

    /**
     * Never changed in this class, so isImmersive returns true.
     */
    private var fingerprintEnabled = true

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_verify_fp, container, false)
    }

    override fun isImmersive(): Boolean {
        return fingerprintEnabled
    }

    override fun onEvent(event: Any?) {
        if (event is OperationResult || event is CountHolder) {
            loadWhenVisible()
        }
    }

    /**
     * Empty, so this page requests no data of its own.
     */
    override fun requestPage() {
    }

    override fun onClick(v: View?) {
        // Quick repeated taps are dropped by isFastClick, keyed on the class name.
        val tag = VerifyFingerprintFragment::class.java.simpleName
        if (AppUiHelper.isFastClick(tag))
            return

        if (v == requireView().findViewById<ImageView>(ViewIds.fp_touch_id)) {
            AppUtils.showFingerprintDialog(3)
            return
        }
        if (v == requireView().findViewById<TextView>(ViewIds.fp_pwd_login)) {
            // Logs out with an OperationResult before showing the login screen.
            AppSession.logout(OperationResult())
            FragmentNavigator.showLogin()
        }
    }

}
