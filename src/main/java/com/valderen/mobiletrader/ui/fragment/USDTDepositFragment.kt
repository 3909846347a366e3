/*
 * Shows how to pay one deposit: a tip with the amount highlighted, the token and chain, and the
 * receiving address as text and as a QR code. The layout comes from createContentView, and
 * showDepositInfo runs from onViewCreated, after the synthetic view references can resolve. Clicks
 * go through one shared throttle key, then save the QR image, copy the address or hand all four
 * constructor values on to the proof screen. Saving needs storage permission; when a
 * PermissionGrant event later reports it granted, the save click is replayed.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.event.ReloadEvent
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlinx.android.synthetic.main.fragment_usdt_deposit.*

class USDTDepositFragment(
    private val tokenId: String,
    private val chainType: String,
    private val address: String,
    private val amount: String
) : BackNavFragment(), View.OnClickListener {

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_usdt_deposit, null)
    }

    // Fills the views and wires the buttons, so it must run only after the content view exists.
    @SuppressLint("SetTextI18n")
    private fun showDepositInfo() {
        val amountStr = "$amount $tokenId"
        val info = getString(R.string.dep_tip,amountStr)
        val ss = SpannableString(info)
        // The span range depends on the formatted tip containing amountStr, and indexOf finds its
        // first occurrence; for example, amount 100 and tokenId USDT give "100 USDT", covering
        // index to index + 8.
        val index = ss.indexOf(amountStr)
        // EXCLUSIVE_INCLUSIVE lets text inserted at the end of the range join the span, but not
        // text inserted at its start. The colour span and the bold span below use the same range.
        ss.setSpan(
            ForegroundColorSpan(AppUiHelper.getColor(R.color.golden3)),
            index,
            index + amountStr.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        ss.setSpan(
            StyleSpan(Typeface.BOLD),
            index,
            index + amountStr.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        depositTip.text = ss
        coinNameText.text = "$tokenId ($chainType)"
        // The QR code encodes only the address, at 150dp converted to pixels.
        qrImage.setImageBitmap(AppUtils.instance.createQrCode(address, AppUiHelper.dpToPxInt(150)))
        addressText.text = address
        coin_deposit_save.setOnClick(this)
        coin_deposit_addr_copy.setOnClick(this)
        deposit_confirm.setOnClick(this)
    }

    override fun onClick(v: View?) {

        // The key is the class name, so all three buttons share one throttle and a fast second tap
        // on any of them is dropped.
        val key = USDTDepositFragment::class.java.simpleName
        if (AppUiHelper.isThrottled(key)) return

        v ?: return
        when (v) {
            coin_deposit_save -> {
                // Without storage permission the click ends here; onEvent repeats it once the
                // permission is reported granted.
                if (!AppUtils.instance.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    return
                // The bitmap is built again from the address rather than read back from qrImage. A
                // null result saves nothing and asks the user to retry.
                val bmp = AppUtils.instance.createQrCode(address, AppUiHelper.dpToPxInt(150))
                if (bmp != null) {
                    AppUtils.instance.saveToGallery(bmp)
                    AppUiHelper.showSuccessToast()
                } else {
                    AppUiHelper.showShortToast(R.string.try_again_later)
                }
            }
            coin_deposit_addr_copy -> {
                AppUiHelper.copyToClipboard(address)
            }
            deposit_confirm -> {
                FragmentNavigator.instance.showUsdtProof(tokenId, chainType, address, amount)

            }
        }
    }

    override fun onEvent(any: Any?) {
        when (any) {
            is ReloadEvent -> {
                loadWhenVisible()
            }
            is PermissionGrant -> {
                // Only storage permission results matter here, because only the save action needs
                // a permission.
                if (any.permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (!any.isGranted)
                        // A grant replays the save through performClick, so it passes the same
                        // throttle and permission check again.
                        showPermissionDialog(AppUiHelper.permissionDeniedTip())
                    else
                        coin_deposit_save.performClick()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.deposit))
        showDepositInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
