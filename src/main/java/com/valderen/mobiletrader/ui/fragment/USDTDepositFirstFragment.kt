/*
 * First step of a USDT deposit: the user picks either a preset amount or a typed amount, and picks
 * a chain. Next then requests a deposit address and navigates to the deposit screen. Chain buttons
 * come from AppSession.coinAddresses, either straight away or when CoinAddressLoadedEvent arrives
 * after DataLoader.loadCoinAddress. Selection state lives only in the option views' isSelected
 * flags and string tags, which getSelectedTag reads. refreshNextButton recomputes whether Next is
 * enabled after every change.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.CoinAddressLoadedEvent
import com.valderen.mobiletrader.event.ReloadEvent
import com.valderen.mobiletrader.network.result.CoinAddressResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.request.DepositAddressRequest2
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.FragmentNavigator

class USDTDepositFirstFragment : BackNavFragment(), View.OnClickListener {

    /**
     * Looked up lazily through requireView(), so it must first be used only after the view exists;
     * onViewCreated is the first user.
     */
    private val amountOptions by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.deposit_amount_1),
            requireView().findViewById<TextView>(ViewIds.deposit_amount_2),
            requireView().findViewById<TextView>(ViewIds.deposit_amount_3),
            requireView().findViewById<TextView>(ViewIds.deposit_amount_4),
            requireView().findViewById<TextView>(ViewIds.deposit_amount_5),
            requireView().findViewById<TextView>(ViewIds.deposit_amount_6)
        )
    }

    /**
     * Only as many options as there are USDT entries get filled and shown, and at most three.
     */
    private val chainOptions by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.deposit_chain_1),
            requireView().findViewById<TextView>(ViewIds.deposit_chain_2),
            requireView().findViewById<TextView>(ViewIds.deposit_chain_3)
        )
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_usdt_deposit_first, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(AppUiHelper.getText(R.string.deposit))

        amountOptions.forEach { it.setOnClick(this) }
        chainOptions.forEach { it.setOnClick(this) }
        requireView().findViewById<TextView>(ViewIds.deposit_next).setOnClick(this)
        requireView().findViewById<EditText>(ViewIds.usdt_input_amount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A typed amount replaces any preset amount
                if (requireView().findViewById<EditText>(ViewIds.usdt_input_amount).getTextFloat() > 0f)
                    amountOptions.forEach { it.isSelected = false }
                // Runs on every edit, including the clear triggered by tapping a preset.
                refreshNextButton()
            }
        })

        val coins = AppSession.coinAddresses
        // With no cached addresses a load is started, and the buttons are filled later in onEvent.
        if (coins.isNullOrEmpty()) {
            AppUiHelper.showLoadingDialog()
            DataLoader.loadCoinAddress()
        } else {
            populateChainTypes()
        }
    }

    override fun onClick(v: View?) {
        // The rapid-click guard is keyed by this class name, so all taps on this screen share one
        // throttle.
        if (AppUiHelper.isRapidClick(USDTDepositFirstFragment::class.java.simpleName)) return
        when {
            v == null -> {}
            amountOptions.contains(v) -> {
                // Single choice: only the tapped preset stays selected. Clearing the field fires
                // afterTextChanged, but the empty field reads as 0, so the preset is not
                // deselected again.
                amountOptions.forEach { it.isSelected = it == v }
                requireView().findViewById<EditText>(ViewIds.usdt_input_amount).clearEditText()
                refreshNextButton()
            }
            chainOptions.contains(v) -> {
                chainOptions.forEach { it.isSelected = it == v }
                refreshNextButton()
            }
            v == requireView().findViewById<TextView>(ViewIds.deposit_next) -> {
                requestDepositAddress()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEvent(event: Any?) {
        when (event) {
            is ReloadEvent -> {
                // Defers to the base class to reload when the fragment is visible.
                loadWhenVisible()
            }
            is CoinAddressLoadedEvent -> {
                populateChainTypes()
            }
        }
    }

    private fun requestDepositAddress() {
        AppUiHelper.showLoadingDialog(false)
        // Sends the chosen amount and the selected chain's tag, which is empty if no chain is
        // selected.
        val request = DepositAddressRequest2(getInputAmount(), getSelectedTag(chainOptions))
        request.send(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response)) return
                if (response !is CoinAddressResult) return
                // Only the first returned address is used; null or empty data ends here without
                // navigating or showing a message.
                val address = response.data?.getOrNull(0)
                if (address != null) {
                    FragmentNavigator.showUsdtDeposit(
                        address.tokenId,
                        address.chainType,
                        address.address,
                        getInputAmount()
                    )
                }
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    // A selected preset amount wins over the typed one
    private fun getInputAmount(): String {
        // Example: with a preset selected the typed text is ignored; with no preset selected the
        // raw field text is sent, even if it is blank.
        if (getSelectedTag(amountOptions).isEmpty()) {
            return requireView().findViewById<EditText>(ViewIds.usdt_input_amount).getTextString()
        }
        return getSelectedTag(amountOptions)
    }

    private fun refreshNextButton() {
        // Enabled only when a chain is selected and there is either a typed value above 0 or a
        // selected preset. A typed 0 with no preset keeps Next disabled.
        val b = (requireView().findViewById<EditText>(ViewIds.usdt_input_amount).getTextFloat() > 0
                || getSelectedTag(amountOptions).isNotEmpty()) && getSelectedTag(chainOptions).isNotEmpty()
        requireView().findViewById<TextView>(ViewIds.deposit_next).isEnabled = b
    }

    private fun populateChainTypes() {
        // Returns early and fills nothing while addresses are null; otherwise the i-th USDT entry
        // fills the i-th chain option.
        val coins = AppSession.coinAddresses?.filter { item -> item.tokenId == "USDT" } ?: return
        coins.indices.forEach {
            val item = coins[it]
            chainOptions.getOrNull(it)?.let { textView ->
                textView.text = item.chainType
                // The tag holds the chain type that getSelectedTag later returns for the request.
                textView.tag = item.chainType
                textView.show()
            }
        }
    }

    private fun getSelectedTag(list: List<View>): String {
        // Returns an empty string when nothing is selected or when the selected view's tag is not
        // a String.
        return list.find { it.isSelected }?.tag as? String ?: ""
    }

}
