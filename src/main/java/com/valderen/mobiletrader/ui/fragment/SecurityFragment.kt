/*
 * Shows the security center, with rows for email, phone, Google authenticator, fingerprint, login
 * password and fund password, all dispatched through one onClick. Phone, Google and fund-password
 * state come from AppSession.user, which is first fetched through DataLoader when verifyInfoGot is
 * false. The fingerprint toggle mirrors printEnabled, which is read from AppUtils at start and
 * changed only through events. Tapping an enabled toggle posts EmptyModelT, which onEvent turns
 * into the fingerprint dialog, and a later CountHolderM flips and stores the flag. EmptyResponse
 * and OperationResult events rebind or reload the page after actions taken on other pages.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.core.TradeConstants.SecurityAction
import com.valderen.mobiletrader.event.CountHolderM
import com.valderen.mobiletrader.event.EmptyModelT
import com.valderen.mobiletrader.event.EmptyResponse
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.network.model.User
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * 安全中心页面。
 */
class SecurityFragment : BackNavFragment(), View.OnClickListener {

    /**
     * Local copy of the stored fingerprint setting; the toggle's selected state is only ever set
     * from it through updatePrintToggle.
     */
    private var printEnabled = false

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_security, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.security_center))
        setTopMargin(40)
        // Only a stored state of 1 counts as enabled; any other value leaves fingerprint off.
        printEnabled =  AppUtils.getFingerprintState() == 1
        requireView().findViewById<TextView>(ViewIds.security_email).text = AppSession.user.ema_xx_il
        // The email toggle is always shown as on, and tapping it only shows a toast.
        requireView().findViewById<RTextView?>(ViewIds.security_verify_email)?.isSelected = true
        setOnClick(requireView().findViewById(ViewIds.security_verify_email), this);
        setOnClick(requireView().findViewById(ViewIds.security_verify_phone), this);
        setOnClick(requireView().findViewById(ViewIds.security_verify_google), this);
        setOnClick(requireView().findViewById(ViewIds.security_verify_print), this);
        setOnClick(requireView().findViewById(ViewIds.security_pwd), this);
        setOnClick(requireView().findViewById(ViewIds.security_fund_pwd), this);
        
        updatePrintToggle()
        // The fingerprint row is revealed only when AppUtils reports fingerprint as available.
        if (AppUtils.isFingerprintAvailable()) {
            requireView().findViewById<RTextView?>(ViewIds.security_verify_print)?.show()
        }
        loadUserInfo()
    }

    private fun loadUserInfo() {
        val user = AppSession.user
        
        // Cached verification info is bound at once; otherwise a loading dialog covers the fetch,
        // and binding then reads AppSession.user rather than the response object.
        if (user.verifyInfoGot) {
            bindUserInfo(user)
        } else {
            AppUiHelper.showLoadingDialog()
            DataLoader.loadUserInfo(object : MexCallBack {
                override fun onResponse(e: Response) {
                    AppUiHelper.dismissLoadingDialog()
                    // The reply arrives asynchronously, so the check keeps requireView from being
                    // reached after the fragment is destroyed.
                    if (!isDestroyed()) {
                        bindUserInfo(AppSession.user)
                    }
                }
                override fun onFailure(exception: Exception) {
                    AppUiHelper.dismissLoadingDialog()
                    if (!isDestroyed()) {
                        // A failed load falls back to requestPage.
                        requestPage()
                    }
                }
            })
        }
    }

    private fun updatePrintToggle() {
        requireView().findViewById<RTextView?>(ViewIds.security_verify_print)?.isSelected = printEnabled
    }

    private fun bindUserInfo(user: User) {
        requireView().findViewById<TextView?>(ViewIds.security_phone)?.text = user.telephone
        // The phone row is visible only while phone verification is enabled.
        requireView().findViewById<LinearLayout?>(ViewIds.security_phone_layout)?.visibility = if (user.phoneValidate) View.VISIBLE else View.GONE
        requireView().findViewById<RTextView?>(ViewIds.security_verify_phone)?.isSelected = user.phoneValidate
        requireView().findViewById<RTextView?>(ViewIds.security_verify_google)?.isSelected = user.googleValidate
        // A fund password state of 1 labels the row with the change text; any other state leaves
        // the label blank.
        requireView().findViewById<TextView?>(ViewIds.security_fund_pwd_state)?.text = if (user.cryptoTradePasswdState == 1) AppUiHelper.getText(R.string.change) else ""
    }

    override fun onClick(v: View) {
        val cls = javaClass
        // The throttle key is the class name, so all buttons on this page share one throttle
        // window.
        if (AppUiHelper.isThrottled(cls.simpleName)) {
            return
        }
        if (v === requireView().findViewById<RTextView?>(ViewIds.security_verify_email)) {
            AppUiHelper.showShortToast(R.string.email_must_on)
        } else if (v === requireView().findViewById<RTextView?>(ViewIds.security_verify_phone)) {
            val user = AppSession.user
            // Until verification info is loaded, a tap only starts the load, and the user must tap
            // again to act.
            if (!user.verifyInfoGot) {
                loadUserInfo()
                return
            }
            
            if (user.phoneValidate) {
                // 已开启，需要验证后关闭
                FragmentNavigator.showVerify(SecurityAction.CLOSE_PHONE)
            } else {
                if (user.hasBindPhone) {
                    // 已绑定，验证后开启
                    FragmentNavigator.showVerify(SecurityAction.OPEN_PHONE)
                } else {
                    // 未绑定，进入绑定流程
                    FragmentNavigator.showVerifyPhone()
                }
            }
        } else if (v === requireView().findViewById<RTextView?>(ViewIds.security_verify_google)) {
            val user = AppSession.user
            if (!user.verifyInfoGot) {
                loadUserInfo()
                return
            }
            
            if (user.googleValidate) {
                // 已开启，不允许直接关闭
                AppUiHelper.showShortToast(R.string.ga_must_on)
            } else {
                if (user.hasBindGoogle) {
                    // 已绑定，去验证并开启
                    FragmentNavigator.showVerify(SecurityAction.OPEN_GOOGLE)
                } else {
                    // 未绑定，去绑定
                    FragmentNavigator.showVerifyGoogle()
                }
            }
        } else if (v === requireView().findViewById<LinearLayout?>(ViewIds.security_pwd)) {
            FragmentNavigator.showVerify(SecurityAction.RESET_PWD)
        } else if (v === requireView().findViewById<LinearLayout?>(ViewIds.security_fund_pwd)) {
            val user = AppSession.user
            // State 0 goes straight to setting a fund password with an empty first argument; any
            // other state requires Google verification to be on before the reset flow opens.
            if (user.cryptoTradePasswdState == 0){
                FragmentNavigator.showResetFundPwd("", true)
            } else {
                if (!user.googleValidate){
                    AppUiHelper.showLongToast(AppUiHelper.getText(R.string.bind_ga_tip))
                    return
                }
                FragmentNavigator.showVerify(SecurityAction.RESET_FUND_PWD)
            }
        } else if (v === requireView().findViewById<RTextView?>(ViewIds.security_verify_print)) {
            // An enabled toggle posts EmptyModelT, which onEvent below handles, while a disabled
            // one first goes to the password check.
            if (requireView().findViewById<RTextView?>(ViewIds.security_verify_print)?.isSelected == true) {
                AppUiHelper.postEvent(EmptyModelT())
            } else {
                FragmentNavigator.showVerifyPwd()
            }
        }
    }

    override fun onEvent(event: Any?) {
        when (event) {
            is EmptyResponse -> {
                bindUserInfo(AppSession.user)
            }
            is OperationResult -> {
                loadWhenVisible()
            }
            is EmptyModelT->{
                // Mode 2 is passed while printEnabled is true and mode 1 while it is false.
                AppUtils.showFingerprintDialog(if (printEnabled) 2 else 1)
            }
            is CountHolderM->{
                // A count of 3 leaves the flag unchanged; any other count flips it, stores it
                // through AppUtils and redraws the toggle.
                if (event.count == 3){
                    return
                }
                printEnabled = !printEnabled
                AppUtils.setFingerprintState(printEnabled)
                updatePrintToggle()
            }
        }
    }
}
