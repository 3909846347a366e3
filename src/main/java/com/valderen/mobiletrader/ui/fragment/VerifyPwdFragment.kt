/*
 * Asks the user to re-enter their password and checks it with the server. The confirm button and
 * clear icon follow the field: both are active only while it holds text, and the keyboard's Go
 * action routes through the confirm button's click. A confirm tap is debounced and must pass
 * AppSession's strong-password check before CheckPasswordRequest is sent. An accepted response
 * calls refreshCurrent and then posts PasswordVerifiedEvent, while a failure only shows a toast.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.CheckPasswordRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.PasswordVerifiedEvent
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.Prefs
import java.util.LinkedHashMap

class VerifyPwdFragment : BackNavFragment(), View.OnClickListener {
    /**
     * Id-to-view cache, filled lazily by findCachedView and cleared in onDestroyView.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun createContentView() =
        View.inflate(mainActivity(), R.layout.fragment_verify_pwd, null)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.security_verify))

        setOnClick(findCachedView(ViewIds.verifyPwdClear) as ImageView, this)
        setOnClick(findCachedView(ViewIds.verifyPwdConfirm) as TextView, this)

        (findCachedView(ViewIds.verifyPwdField) as EditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Runs after every change to the field, so an empty field hides the clear icon and
            // disables confirm, and any text reverses both.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    (findCachedView(ViewIds.verifyPwdClear) as ImageView).show()
                    (findCachedView(ViewIds.verifyPwdConfirm) as TextView).isEnabled = true
                } else {
                    (findCachedView(ViewIds.verifyPwdClear) as ImageView).hide()
                    (findCachedView(ViewIds.verifyPwdConfirm) as TextView).isEnabled = false
                }
            }
        })

        (findCachedView(ViewIds.verifyPwdField) as EditText).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Performing the click sends Go through onClick, so the fast-click guard and the
                // password check apply just as they do for a tap.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    (findCachedView(ViewIds.verifyPwdConfirm) as TextView).performClick()
                }

                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false
            }
        })

        // In test mode the field is prefilled from a stored preference, which also fires the
        // watcher and enables confirm.
        if (AppSession.instance.isTestMode) {
            (findCachedView(ViewIds.verifyPwdField) as EditText).setText(Prefs.getString("key_pwd", ""))
        }
    }

    override fun onClick(v: View) {
        if (AppUiHelper.isFastClick(VerifyPwdFragment::class.java.simpleName)) {
            return
        }

        when (v) {
            findCachedView(ViewIds.verifyPwdClear) -> {
                (findCachedView(ViewIds.verifyPwdField) as EditText).clearEditText()
            }

            findCachedView(ViewIds.verifyPwdConfirm) -> {
                // A password that fails isValidStrongPassword is not sent, and this method does
                // nothing more with it.
                if (AppSession.instance.isValidStrongPassword((findCachedView(ViewIds.verifyPwdField) as EditText).getTextString())) {
                    submitPassword()
                }
            }
        }
    }

    private fun submitPassword() {
        AppUiHelper.showLoadingDialog(false)
        // The text is read at submit time, so what gets checked is whatever the field holds when
        // the tap is handled.
        CheckPasswordRequest((findCachedView(ViewIds.verifyPwdField) as EditText).getTextString())
            .fetch(object : MexCallBack {
                override fun onResponse(response: Response) {
                    // A response that handleResponse rejects stops here, without refreshing or
                    // posting the event.
                    if (AppUiHelper.handleResponse(response, isViewDestroyed()) == false) {
                        return
                    }

                    refreshCurrent()
                    // The event is posted after refreshCurrent, and only for an accepted check.
                    AppUiHelper.postEvent(PasswordVerifiedEvent())
                }

                override fun onFailure(e: Exception) {
                    // The field keeps its text, so the user can tap confirm again.
                    AppUiHelper.showShortToast(R.string.try_again_later)
                }
            })
    }

    override fun clearFindViewCache() {
        viewCache.clear()
    }

    /**
     * Checks the cache first and then runs findViewById on the current root; null results are not
     * cached and are looked up again on the next call.
     */
    override fun findCachedView(id: Int): View? {
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewCache()
    }

}
