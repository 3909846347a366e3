/*
 * Runs one step of a three-step authenticator binding flow, picked by the constructor's step
 * number: step 1 links to the authenticator app, step 2 fetches a secret key and shows it as text
 * and as a QR code, and step 3 takes the generated code and submits it. The "next" button opens a
 * fresh instance of this fragment with step + 1, so each step is its own fragment. All
 * step-specific clicks go through the single onClick, which compares the clicked view with views
 * looked up by id. Bus events reload the page after a successful bind, or replay the QR save once
 * storage permission is granted.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.event.EmptyResponse
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.network.result.GoogleCodeResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.request.SecurityCheckRequest
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.ui.widget.VerificationCodeView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * The step value only decides which panels and listeners onViewCreated sets up; only 1, 2 and 3
 * are handled, and any other value leaves the default layout with just the next button wired.
 */
class VerifyGoogleFragment(private var step: Int) : BackNavFragment(), View.OnClickListener {
    override fun createContentView(): View {
        return View.inflate(getMainActivity(), R.layout.fragment_verify_google, null)
    }

    override fun onClick(v: View?) {
        // Taps that come too quickly after a previous one, keyed by this class name, are dropped.
        if (AppUiHelper.isFastClick(VerifyGoogleFragment::class.java.simpleName)) return
        // Each branch looks its view up again and compares it with v; view!! throws if a click
        // arrives after the view is destroyed.
        when (v) {
            view!!.findViewById<TextView>(ViewIds.google_auth_download) -> {
                // The market app is tried first, and the store page opens only when that returns
                // false.
                if (!AppUtils.openMarket("com.google.android.apps.authenticator2")) {
                    AppUtils.openPlayStore("com.google.android.apps.authenticator2")
                }
            }

            view!!.findViewById<TextView>(ViewIds.google_key_copy) -> AppUiHelper.copyToClipboard(
                        getTextString(
                                view!!.findViewById<RTextView?>(
                                    ViewIds.google_key_bind
                                )
                            )
                    )

            // Tapping the key text itself copies the same key as the copy button does.
            view!!.findViewById<RTextView?>(ViewIds.google_key_bind) -> AppUiHelper.copyToClipboard(
                        getTextString(
                                view!!.findViewById<RTextView?>(
                                    ViewIds.google_key_bind
                                )
                            )
                    )

            view!!.findViewById<TextView>(ViewIds.google_save_qr_code) -> {
                val key = view!!.findViewById<RTextView>(ViewIds.google_key_bind).text
                // Before loadGoogleKey has filled the key, the text is empty and the save button
                // does nothing.
                if (key.length > 0) {
                    val granted = AppUtils.checkPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    // Without the permission nothing is saved here; a later PermissionGrant event
                    // with isGranted true replays this click through onEvent.
                    if (!granted) return
                    val bitmap = buildQrCode(getTextString(view!!.findViewById<RTextView?>(ViewIds.google_key_bind)))
                    // createQrCode may return null, and that case only shows a retry toast.
                    if (bitmap != null) {
                        AppUtils.saveToGallery(bitmap)
                        AppUiHelper.showSuccessToast()
                    } else {
                        AppUiHelper.showShortToast(R.string.try_again_later)
                    }
                }
            }
        }
    }

    private fun loadGoogleKey() {
        GoogleCodeResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                // When handleResponse rejects the response, the page is re-requested and the key
                // fields stay empty.
                if (!AppUiHelper.handleResponse(response, getResponseOwner())) {
                    requestPage()
                    return
                }
                // The key text and the QR image are filled only for a GoogleCodeResult that
                // carries data.
                if (response !is GoogleCodeResult) return
                if (response.data == null) return
                view!!.findViewById<RTextView>(ViewIds.google_key_bind).text = response.data!!.secretKey
                view!!.findViewById<ImageView>(ViewIds.google_qr_code)
                    .setImageBitmap(buildQrCode(response.data!!.secretKey))
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.network_error)
            }
        })
    }

    // Builds the otpauth URI that authenticator apps read from the QR code
    private fun buildQrCode(keyStr: String?): Bitmap? {
        val content = "otpauth://totp/Exchange.example:${(if(AppSession.isTestMode) AppSession.getUser().email else AppSession.getUser().ema_xx_il)}?secret=${keyStr}&issuer=Exchange.example"
        // The QR size is 120 dp converted to pixels.
        return AppUtils.createQrCode(content, AppUiHelper.dpToPxInt(120))
    }

    private fun bindGoogle(secretCode: String?) {
        // The same request class is sent with true by VerifyPhoneFragment for SMS codes; a null
        // code is sent here as an empty string.
        SecurityCheckRequest(false, secretCode.orEmpty()).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, getResponseOwner())) return
                // The session user is marked as bound before the verify screen opens. The posted
                // EmptyModelF then reaches onEvent, which reloads the page.
                AppSession.getUser().hasBindGoogle = true
                FragmentNavigator.showVerify(TradeConstants.SecurityAction.OPEN_GOOGLE)
                AppUiHelper.postEvent(EmptyModelF())
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    override fun onEvent(data: Any?) {
        if (data is EmptyResponse || data is EmptyModelF) {
            loadWhenVisible()
        } else if (data is PermissionGrant) {
            if (data.permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                // A denial shows the permission dialog, and a grant replays the save button click.
                if (!data.isGranted) {
                    showPermissionDialog(AppUiHelper.permissionDeniedTip())
                } else {
                    view!!.findViewById<TextView>(ViewIds.google_save_qr_code).performClick()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.google_auth))
        setTopMargin(40)
        // The next button always opens the following step; step 3 hides it, so that step ends only
        // through code entry.
        view.findViewById<TextView>(ViewIds.google_verify_next)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    FragmentNavigator.showVerifyGoogle(step + 1)
                }
            })
        when (step) {
            1 -> setOnClick(view.findViewById<TextView>(ViewIds.google_auth_download), this)
            // Step 2 highlights the second step marker, swaps content panel 1 for panel 2, wires
            // the copy and save buttons and starts the key request.
            2 -> {
                view.findViewById<RTextView>(ViewIds.google_step_2)
                    .setSolidColor(AppUiHelper.getColor(R.color.golden))
                view.findViewById<RTextView>(ViewIds.google_step_2)
                    .setCornerRadius(AppUiHelper.getActionBarHeight())
                hide(view.findViewById<LinearLayout?>(ViewIds.google_steps_content_1))
                show(view.findViewById<LinearLayout?>(ViewIds.google_steps_content_2))
                view.findViewById<TextView>(ViewIds.google_verify_next).text =
                    AppUiHelper.getText(R.string.next_upper)
                setOnClick(view.findViewById<TextView>(ViewIds.google_key_copy), this)
                setOnClick(view.findViewById<RTextView>(ViewIds.google_key_bind), this)
                setOnClick(view.findViewById<TextView>(ViewIds.google_save_qr_code), this)
                loadGoogleKey()
            }

            // Step 3 highlights both markers and shows panel 3 in place of panel 1.
            3 -> {
                view.findViewById<RTextView>(ViewIds.google_step_2)
                    .setSolidColor(AppUiHelper.getColor(R.color.golden))
                view.findViewById<RTextView>(ViewIds.google_step_2)
                    .setCornerRadius(AppUiHelper.getActionBarHeight())
                view.findViewById<RTextView>(ViewIds.google_step_3)
                    .setSolidColor(AppUiHelper.getColor(R.color.golden))
                view.findViewById<RTextView>(ViewIds.google_step_3)
                    .setCornerRadius(AppUiHelper.getActionBarHeight())
                hide(view.findViewById<LinearLayout?>(ViewIds.google_steps_content_1))
                show(view.findViewById<LinearLayout?>(ViewIds.google_steps_content_3))
                hide(view.findViewById<TextView?>(ViewIds.google_verify_next))
                view.findViewById<VerificationCodeView?>(ViewIds.google_code_input)
                    .setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {
                        // Once the code view reports a complete entry, its content is submitted at
                        // once with no further button press.
                        override fun onComplete(view: View?, content: String) {
                            bindGoogle(content)
                        }

                        override fun onTextChange(view: View?, content: String) {
                        }
                    })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
