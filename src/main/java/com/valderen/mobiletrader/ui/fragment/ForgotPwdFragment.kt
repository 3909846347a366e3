/*
 * First step of a password reset: checks the email entered, sends SecurityStatesByEmailRequest
 * and, when the reply holds user data, stores it and opens the verify screen for RESET_PWD.
 * onViewCreated fills the field with the saved email and wires the back button, the keyboard GO
 * action and the Next button. GO only triggers a click on Next, so both paths go through
 * submitEmail. requestPage, which the back button calls, also runs
 * DataLoader.ensureLoggedInUser(null), and a RefreshEvent reloads the page once it is visible.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.SecurityStatesByEmailRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.event.RefreshEvent
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.UserInfoResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexInputEditView
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs

class ForgotPwdFragment : BaseFragment() {
    /**
     * isTranslucentNav returns this value; nothing in this class assigns it, so it stays true.
     */
    private var backEnabled: Boolean = true

    private fun submitEmail() {
        // An email that fails the session's format check shows a long toast and stops before the
        // loading indicator or any request.
        if (!AppSession.instance.isValidEmail(requireView().findViewById<MexInputEditView>(ViewIds.emailInput).getText())) {
            AppUiHelper.showLongToast(AppUiHelper.getText(R.string.email_not_valid))
            return
        }

        AppUiHelper.showLoading()
        // The email is read from the field again here and is not cached from the check above.
        SecurityStatesByEmailRequest(requireView().findViewById<MexInputEditView>(ViewIds.emailInput).getText()).send(
            object : MexCallBack {
                override fun onResponse(response: Response) {
                    if (AppUiHelper.handleResponse(response, isPageClosed()) == false) {
                        return
                    }
                    // A reply of another type, or one without data, ends the callback with no
                    // message.
                    val resData = response as? UserInfoResult ?: return
                    if (resData.data == null) {
                        return
                    }
                    val user = resData.data!!

                    DataLoader.applyUserInfo(user)
                    // The token is blanked after applyUserInfo has stored the user, just before
                    // the verify screen opens.
                    AppSession.instance.getUser().token = ""
                    FragmentNavigator.instance.showVerify(TradeConstants.SecurityAction.RESET_PWD)
                }

                override fun onFailure(e: Exception) {
                    // Every failure shows the same try-again toast, whatever the exception is.
                    AppUiHelper.showShortToast(R.string.try_again_later)
                }
            })
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, s: Bundle?): View {
        return inflater.inflate(R.layout.fragment_forgot, container, false)
    }

    override fun requestPage() {
        super.requestPage()
        // Runs the base page request first, then asks DataLoader to make sure a logged-in user is
        // present, with no callback.
        DataLoader.ensureLoggedInUser(null)
    }

    override fun isTranslucentNav(): Boolean = backEnabled

    override fun onEvent(event: Any?) {
        if (event is RefreshEvent) {
            // A RefreshEvent reloads the page only when it is visible.
            loadWhenVisible()
        }
    }

    public override fun onViewCreated(v: View, s: Bundle?) {
        super.onViewCreated(v, s)

        requireView().findViewById<ImageView>(ViewIds.forgotBack).apply {
            applyTopMargin(this)
            setOnClickListener {
                this@ForgotPwdFragment.requestPage()
            }
        }

        requireView().findViewById<MexInputEditView>(ViewIds.emailInput).apply {
            setImeOptions(EditorInfo.IME_ACTION_GO)
            // getString2 can return null, and in that case the field starts empty.
            setText(Prefs.getString2("key_email2") ?: "")
            // The listener returns true for every action, so all editor actions are consumed, and
            // only GO goes on to trigger Next.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    requireView().findViewById<TextView>(ViewIds.forgotNext).performClick()
                }
                true
            }
        }

        requireView().findViewById<TextView>(ViewIds.forgotNext).apply {
            setOnClickListener {
                this@ForgotPwdFragment.submitEmail()
            }
        }
    }
}
