/*
 * Shows a fixed-width, non-cancelable dialog that runs a fingerprint check with the session's
 * cipher while the dialog is resumed. onResume starts authentication and onPause cancels it and
 * closes the dialog, so each visible period gets its own CancellationSignal. The callback writes
 * errors, failures and help text into one status view. It closes the dialog on lockout or success,
 * and on success it posts an event carrying verifyMode.
 */
package com.valderen.mobiletrader.ui.widget

import android.annotation.TargetApi
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper.app
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.getText as getResString
import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.common.AppUiHelper.showToast
import com.valderen.mobiletrader.event.CountHolderM
import com.valderen.mobiletrader.util.AppUtils

@TargetApi(Build.VERSION_CODES.M)
class MexFingerprintDialog : DialogFragment() {

    companion object

    private var fingerprintManager: FingerprintManager? = null
    private var cancellationSignal: CancellationSignal? = null
    /**
     * Set just before our own cancel, so the error callback that cancelling raises is ignored
     * instead of shown.
     */
    private var cancelled = false
    private lateinit var errorMsg: TextView
    /**
     * The caller sets this through setVerifyMode before the dialog is shown. On success, modes 1
     * and 4 toast the open message and mode 2 the close message, while the default 3 only posts
     * the event.
     */
    private var verifyMode: Int = 3

    private fun startAuthentication() {
        // Without a session cipher nothing listens, and the dialog stays open until the cancel
        // button is pressed.
        if (AppSession.cipher == null) {
            return
        }
        cancelled = false
        cancellationSignal = CancellationSignal()
        fingerprintManager?.authenticate(
            FingerprintManager.CryptoObject(AppSession.cipher!!),
            cancellationSignal,
            0,
            object : FingerprintManager.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    if (cancelled) {
                        return
                    }
                    errorMsg.text = errString
                    // Lockout is the only error that closes the dialog; other errors leave it open
                    // with the message shown.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        showToast(errString.toString())
                        dismiss()
                    }
                }

                override fun onAuthenticationFailed() {
                  errorMsg.text = getResString(R.string.verify_fp_failed)
                }

                override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                    errorMsg.text = helpString
                }

                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                    dismiss()
                    // The event carries the mode so its receiver can tell which flow the
                    // fingerprint confirmed.
                    postEvent(CountHolderM(verifyMode))
                    when (verifyMode) {
                        1, 4 -> showToast(getResString(R.string.fp_open_suc))
                        2 -> showToast(getResString(R.string.fp_close_suc))
                    }
                }
            },
            null
        )
    }

    private fun stopAuthentication() {
      cancellationSignal?.cancel()
      cancellationSignal = null
        cancelled = true
        // Pausing therefore always closes the dialog rather than waiting to rescan on resume.
        dismiss()
    }

    fun setVerifyMode(mode: Int) {
        verifyMode = mode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A back press can't close it; only the cancel button, lockout, success or a pause do.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        fingerprintManager = app.getSystemService(FingerprintManager::class.java)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.view_fp_verify_dialog, container, false)
        errorMsg = root.findViewById(R.id.fp_verify_fail)
      val cancel: TextView = root.findViewById(R.id.fp_verify_cancel)
      cancel.setOnClickListener {
        dismiss()
      }
        return root
    }

    override fun onDestroy() {
      super.onDestroy()
      // Runs on every destroy, whatever the outcome of the check.
      AppUtils.scheduleDemoTip()
    }

    override fun onPause() {
        super.onPause()
        stopAuthentication()
    }

    override fun onResume() {
        super.onResume()
        // The dialog window exists by now, so the size is applied here: 280dp wide, with the
        // height fitted to the content.
        dialog?.window?.setLayout(dpToPxInt(280), WindowManager.LayoutParams.WRAP_CONTENT)
        startAuthentication()
    }

    override fun onDestroyView() {
     super.onDestroyView()
    }
}
