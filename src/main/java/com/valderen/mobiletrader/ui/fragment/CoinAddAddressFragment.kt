/*
 * Collects an address, a note and, for tokens whose config needs it, a tag, then saves them with
 * AddAddressRequest for tokenId on chainType. The confirm button is enabled only while address and
 * note are non-empty. Tapping it opens the verification screen with type 2, and a
 * SecurityVerification event of that type triggers submitAddress with its gaCode. The scan button
 * asks AppUtils to open the camera; a camera permission grant clicks it again, and a ResultHolder
 * event fills the address field. A successful save posts EmptyModelF, the event type that makes
 * this fragment call loadWhenVisible.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.request.AddAddressRequest
import com.valderen.mobiletrader.common.AppUiHelper.findCryptoConfig
import com.valderen.mobiletrader.common.AppUiHelper.permissionDeniedTip
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isSkippedScreen
import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.event.ResultHolder
import com.valderen.mobiletrader.event.SecurityVerification
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlinx.android.synthetic.main.fragment_coin_add_address.*

class CoinAddAddressFragment(
    private var coinName: String,
    private var tokenId: String,
    private var chainType: String,
) : BackNavFragment(), View.OnClickListener {

    override fun createContentView(): View {
        return View.inflate(activity, R.layout.fragment_coin_add_address, null)
    }

    override fun onViewCreated(view: View, outSate: Bundle?) {
        super.onViewCreated(view, outSate)

        setTopMargin(30)
        // For coinName "BTC" the title is "BTC " followed by the address string resource.
        setTitle("$coinName ${R.string.address.getText()}")

        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        val canonicalName = CoinAddAddressFragment::class.java.simpleName
        if (isSkippedScreen(canonicalName)) {
            return
        }

        when (view) {
            coid_addr_scan -> AppUtils.openCameraIfPermitted()

            coin_addr_confirm -> {
                FragmentNavigator.showCoinVerify(2)
            }
        }
    }


    private fun setupViews() {
        // With no config found for tokenId, the tag label and field keep whatever visibility the
        // layout gives them.
        findCryptoConfig(tokenId)?.let {
            if (it.needAddressTag) {
                coin_addr_tag_txt.show()
                coin_addr_tag.show()
            }
        }

        coin_addr_chain.apply {
            text = chainType
        }

        // An empty chainType hides both the chain label and its value.
        if (chainType.isEmpty()) {
            coin_addr_chain_txt.hide()
            coin_addr_chain.hide()
        }

        // All three fields share one watcher; tag edits rerun the check even though only address
        // and note decide the result.
        coin_addr_edit.addTextChangedListener(addressWatcher)
        coin_addr_note.addTextChangedListener(addressWatcher)
        coin_addr_tag.addTextChangedListener(addressWatcher)

        coin_addr_confirm.setOnClick(this)
        coid_addr_scan.setOnClick(this)

        coin_addr_note.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val view = coin_addr_confirm
                if (view.isEnabled) {
                    view.performClick()
                }
            }

            // Returning true for every action marks it handled, so the keyboard's default handling
            // never runs, even for actions other than GO.
            return@setOnEditorActionListener true
        }
    }

    override fun onEvent(event: Any?) {
        when (event) {
            is PermissionGrant -> {
                if (event.permission == Manifest.permission.CAMERA) {
                    if (!event.granted) {
                        // A denied camera permission shows the denial dialog instead of retrying
                        // the scan.
                        showPermissionDialog(permissionDeniedTip())
                    } else {
                        val view = coid_addr_scan
                        // The click reruns onClick, including the isSkippedScreen check, so the
                        // scan retries now that permission is granted.
                        view.performClick()
                    }
                }
            }
            is ResultHolder -> {
                coin_addr_edit.setText(event.result)
            }

            is SecurityVerification -> {
                // Type 2 matches the value passed to showCoinVerify in onClick, so only that
                // verification submits an address.
                if (event.type == 2) {
                    submitAddress(event.gaCode)
                }
            }
            is EmptyModelF -> loadWhenVisible()
        }
    }


    private fun submitAddress(verifyCode: String) {
        showLoadingDialog()
        // The fields are read only after verification succeeds, so the submitted values are
        // whatever they hold at that moment.
        val address = coin_addr_edit.getTextString()
        val memo = coin_addr_tag.getTextString()
        val name = coin_addr_note.getTextString()

        AddAddressRequest(
            tokenId,
            address,
            memo,
            chainType,
            name,
            verifyCode
        ).execute(object : MexCallBack {
            override fun onResponse(response: Response) {
                // If handleResponse rejects the response, no event is posted.
                if (!response.handleResponse(isFragmentDetached())) return
                postEvent(EmptyModelF())
            }

            override fun onFailure(e: Exception) {
                // The toast is shown whether or not the fragment is still attached.
                showShortToast(R.string.try_again_later)
            }
        })
    }

    private val addressWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val tvView = coin_addr_confirm
            // For address "abc" with an empty note the button stays disabled; the tag is never
            // required here.
            val isEnable = !coin_addr_edit.text.isNullOrEmpty() &&
                    !coin_addr_note.text.isNullOrEmpty()
            tvView.isEnabled = isEnable
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
