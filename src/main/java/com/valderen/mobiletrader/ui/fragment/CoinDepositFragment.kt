/*
 * Shows the deposit page for one token: coin name and tips, up to five chain-type buttons, the
 * deposit address with its QR code, an optional address tag, and the minimum deposit amount, along
 * with save, copy and buy actions. setupViews labels the chain buttons from the token's crypto
 * config, keeping only chains that allow deposit. It then calls performClick on each button, so
 * selection goes through onClick, which sets chainType and calls fetchAddress. fetchAddress fills
 * the views from the returned AddressInfo and stores it in addr, which the save handler checks
 * before acting. After setupViews, fetchAddressIfNeeded fetches once with an empty chain type if
 * no chain was selected.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.network.result.AssetInAddressResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * page of deposit request
 */
class CoinDepositFragment(
    private val coinName: String,
    private val tokenId: String
) : BackNavFragment(), View.OnClickListener {
    /**
     * Stays empty until a chain button is selected, and fetchAddressIfNeeded treats empty as "no
     * chain selected". The value is passed as is to the address request.
     */
    private var chainType = ""
    /**
     * Set only when a response carries non-null data. The save handler checks isInitialized before
     * reading it.
     */
    private lateinit var addr: AssetInAddressResult.AddressInfo
    /**
     * Lazy, so it must first be used after the view exists. It covers at most five chain buttons,
     * and any deposit chain beyond the fifth gets no button because of getOrNull in setupViews.
     */
    private val tipViews by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.coin_deposit_chain_type_1),
            requireView().findViewById<TextView>(ViewIds.coin_deposit_chain_type_2),
            requireView().findViewById<TextView>(ViewIds.coin_deposit_chain_type_3),
            requireView().findViewById<TextView>(ViewIds.coin_deposit_chain_type_4),
            requireView().findViewById<TextView>(ViewIds.coin_deposit_chain_type_5)
        )
    }

    /**
     * Each call shows a loading dialog and requests the address for whatever chainType holds at
     * that moment.
     */
    private fun fetchAddress() {
        AppUiHelper.showLoadingDialog()
        AssetInAddressResult.getResponse(chainType, tokenId, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, !isShowing)) return
                if (response !is AssetInAddressResult) return
                // Null data clears the previous chain's address views and stops here.
                val data = response.data
                if (data == null) {
                    requireView().findViewById<ImageView>(ViewIds.coin_deposit_qr).setImageBitmap(null)
                    requireView().findViewById<TextView>(ViewIds.coin_deposit_addr).text = ""
                    requireView().findViewById<TextView>(ViewIds.coin_deposit_tag).hide()
                    requireView().findViewById<RTextView>(ViewIds.coin_deposit_tag_copy).hide()
                    requireView().findViewById<LinearLayout>(ViewIds.coin_deposit_tips).hide()
                    requireView().findViewById<TextView>(ViewIds.coin_deposit_min).hide()
                    return
                }
                addr = data
                // The arguments are passed in the order coin name, required confirmations, then
                // confirmations needed before withdrawal. They must line up with the placeholders
                // in coin_deposit_tip_2.
                requireView().findViewById<TextView>(
                    ViewIds.coin_deposit_tip_2
                ).text = String.format(
                    AppUiHelper.getText(R.string.coin_deposit_tip_2),
                    coinName, addr.requiredConfirmNum, addr.canWithdrawConfirmNum
                )
                requireView().findViewById<TextView>(
                    ViewIds.coin_deposit_tip_4
                ).text = String.format(
                    AppUiHelper.getText(R.string.coin_deposit_tip_4),
                    addr.minQuantity, coinName
                )
                // The ERC20 tip is visible only when tokenType is exactly "ERC20_TOKEN".
                requireView().findViewById<TextView>(
                    ViewIds.coin_deposit_tip_erc20
                ).setVisibility(if (addr.tokenType != "ERC20_TOKEN") View.GONE else View.VISIBLE)

                requireView().findViewById<LinearLayout>(
                    ViewIds.coin_deposit_tips
                ).show()
                // The text is built as label, space, minQuantity, space, coin name. For example a
                // minQuantity of 0.01 for BTC gives the min_deposit_amount text followed by " 0.01
                // BTC".
                requireView().findViewById<TextView>(
                    ViewIds.coin_deposit_min
                ).text = StringBuilder().append(AppUiHelper.getText(R.string.min_deposit_amount))
                    .append(" ").append(addr.minQuantity)
                    .append(" ").append(coinName).toString()
                requireView().findViewById<TextView>(
                    ViewIds.coin_deposit_min
                ).show()
                // The QR bitmap encodes the address at the pixel size of 150dp. The save handler
                // regenerates it with the same arguments instead of reading it from the ImageView.
                requireView().findViewById<ImageView>(
                    ViewIds.coin_deposit_qr
                ).setImageBitmap(
                    AppUtils.createQrCode(
                        addr.address, AppUiHelper.dpToPxInt(150)
                    )
                )
                // This text is what the copy button copies and what the save handler compares
                // against addr.address.
                requireView().findViewById<TextView>(
                    ViewIds.coin_deposit_addr
                ).text = addr.address
                // The tag views are shown only for addresses that need a tag. Otherwise they are
                // hidden.
                if (addr.needAddressTag) {
                    requireView().findViewById<TextView>(
                        ViewIds.coin_deposit_tag
                    ).show()
                    requireView().findViewById<TextView>(
                        ViewIds.coin_deposit_tag
                    ).text = addr.addressExt
                    requireView().findViewById<RTextView>(
                        ViewIds.coin_deposit_tag_copy
                    ).show()
                } else {
                    requireView().findViewById<TextView>(ViewIds.coin_deposit_tag).hide()
                    requireView().findViewById<RTextView>(ViewIds.coin_deposit_tag_copy).hide()
                }
            }

            // On failure only a toast appears, and the views keep showing whatever the previous
            // chain type loaded.
            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.network_error)
            }
        })
    }

    /**
     * Needed only when setupViews selected no chain, for example when the token has no config or
     * no deposit-enabled chain types.
     */
    private fun fetchAddressIfNeeded() {
        if (chainType.isEmpty()) {
            fetchAddress()
        }
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(
            ViewIds.coin_deposit_name
        ).text = coinName
        requireView().findViewById<TextView>(
            ViewIds.coin_deposit_tip_1
        ).text = String.format(
            AppUiHelper.getText(R.string.coin_deposit_tip_1),
            coinName,
            coinName
        )
        setOnClick(requireView().findViewById<RTextView>(ViewIds.coin_deposit_save), this)
        setOnClick(requireView().findViewById<RTextView>(ViewIds.coin_deposit_addr_copy), this)
        setOnClick(requireView().findViewById<RTextView>(ViewIds.coin_deposit_tag_copy), this)
        setOnClick(requireView().findViewById<TextView>(ViewIds.coin_deposit_buy), this)

        // All five chain buttons get the listener, including ones that stay hidden because fewer
        // chains exist.
        for (tipView in tipViews) {
            setOnClick(tipView, this)
        }
        setMenuIcon(R.drawable.icon_history)

        // The buy button is shown only when the startup config exists, buyCrypto is true and
        // supportCrypto lists this coin name. Otherwise its visibility is left as the layout sets
        // it.
        val startupConfig = AppSession.getStartUpConfig()
        if (startupConfig != null && startupConfig.buyCrypto) {
            if (startupConfig.supportCrypto?.contains(coinName) == true) {
                requireView().findViewById<TextView>(
                    ViewIds.coin_deposit_buy
                ).show()
            }
        }

        // load chain types
        val config = AppUiHelper.findCryptoConfig(tokenId)
        // If there is no config, or chainTypes is null, the elvis return exits setupViews, because
        // let is inline. With deposit chains [A, B], buttons 1 and 2 get text and tag A and B, and
        // each is clicked in turn.
        config?.let { tokenConfig ->
            val chainTypes = tokenConfig.chainTypes?.filter { it.allowDeposit } ?: return
            for (index in 0..chainTypes.lastIndex) {
                val type = chainTypes[index]
                // The chain label and layout are shown from inside the loop, so they appear only
                // when at least one deposit chain exists.
                requireView().findViewById<TextView>(ViewIds.coin_deposit_chain_txt).show()
                requireView().findViewById<LinearLayout>(ViewIds.coin_deposit_chain_layout).show()
                tipViews.getOrNull(index)?.run {
                    text = type.chainType
                    tag = type.chainType
                    show()
                    // performClick goes through onClick, including its fast-click check, which is
                    // how a chain becomes selected and its address fetched.
                    performClick()
                }
            }
        }
    }

    override fun onMenuClick() {
        if (AppUiHelper.isFastClick(this::class.java.simpleName)) return

        FragmentNavigator.showCoinHistory(tokenId, false)
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_coin_deposit, null)
    }

    override fun onClick(v: View?) {
        if (AppUiHelper.isFastClick(this::class.java.simpleName)) return
        if (v == null) return

        when {
            // Tapping the already selected chain does nothing. Otherwise every button is
            // deselected, and chainType is taken from the tapped button's tag, falling back to the
            // first button's tag, before the address is refetched.
            tipViews.contains(v) -> {
                // switch deposit mode
                if (v.isSelected) return
                for (view in tipViews) {
                    view.isSelected = false
                }
                chainType = (v.tag ?: tipViews[0].tag).toString()
                v.isSelected = true
                fetchAddress()
            }

            v === requireView().findViewById<RTextView>(ViewIds.coin_deposit_save) -> {
                // Save to album
                if (!(this::addr.isInitialized && addr.address.isNotEmpty())) return
                if (getTextString(requireView().findViewById<TextView>(ViewIds.coin_deposit_addr)) != addr.address) return
                // Without the storage permission the handler stops here. The PermissionGrant
                // branch of onEvent clicks save again once that permission is granted.
                if (!AppUtils.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) return

                val bitmap =
                    AppUtils.createQrCode(
                        addr.address,
                        AppUiHelper.dpToPxInt(150)
                    )
                if (bitmap != null) {
                    AppUtils.saveToGallery(bitmap)
                    AppUiHelper.showSuccessToast()
                } else {
                    AppUiHelper.showShortToast(R.string.try_again_later)
                }
            }

            // The copy reads the displayed address text rather than addr, so after a null response
            // it copies the empty string.
            v === requireView().findViewById<RTextView>(ViewIds.coin_deposit_addr_copy) -> {
                // copy address
                AppUiHelper.copyToClipboard(
                    getTextString(
                        requireView().findViewById<TextView>(
                            ViewIds.coin_deposit_addr
                        )
                    )
                )
            }

            v === requireView().findViewById<RTextView>(ViewIds.coin_deposit_tag_copy) -> {
                // copy tag
                AppUiHelper.copyToClipboard(
                    getTextString(
                        requireView().findViewById<TextView>(
                            ViewIds.coin_deposit_tag
                        )
                    )
                )
            }


            v === requireView().findViewById<TextView>(ViewIds.coin_deposit_buy) -> {
                // go to buy
                FragmentNavigator.showBuyCryptoWays(coinName)
            }
        }
    }

    /**
     * Only PermissionGrant events for WRITE_EXTERNAL_STORAGE are handled. A grant replays the save
     * click, and a denial shows a permission dialog.
     */
    override fun onEvent(event: Any?) {
        when (event) {
            is PermissionGrant -> {
                if (event.permission != Manifest.permission.WRITE_EXTERNAL_STORAGE) return

                if (event.isGranted) {
                    requireView().findViewById<RTextView>(ViewIds.coin_deposit_save).performClick()
                } else {
                    showPermissionDialog(
                        AppUiHelper.permissionDeniedTip()
                    )
                }
            }
        }
    }

    /**
     * setupViews runs first because it may select a chain and fetch its address.
     * fetchAddressIfNeeded then fetches only if chainType is still empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.deposit))
        setupViews()
        fetchAddressIfNeeded()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
