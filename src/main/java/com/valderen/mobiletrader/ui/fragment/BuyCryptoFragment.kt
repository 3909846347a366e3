/*
 * Runs a buy-crypto form. It fetches coins and fiat currencies with their payment options, fills
 * the coin, currency and payment rows, and lets the user set an amount by typing or by tapping one
 * of up to four preset chips. It then hands the choices to the next screen. Loading flows through
 * loadBuyCryptoData, then showCrypto and selectCurrency, and selectCurrency calls showPayment.
 * showPayment stores the min and max limits and the presets that the amount watcher and
 * updateConfirmButton read. Picks made in the list popups come back through onEvent as DataWrapper
 * values and are routed by their runtime type.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.BuyCryptoPopupAdapter
import com.valderen.mobiletrader.adapter.PartnerAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImage
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.AnchorPaths
import com.valderen.mobiletrader.event.DataWrapper
import com.valderen.mobiletrader.network.model.CryptoInfo
import com.valderen.mobiletrader.network.model.Partner
import com.valderen.mobiletrader.network.model.Payments
import com.valderen.mobiletrader.network.result.BuyCryptoResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.FragmentNavigator
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator

/**
 * Lint's SetTextI18n check is suppressed because showPayment builds the limit text by string
 * concatenation.
 */
@SuppressLint(value = ["SetTextI18n"])
class BuyCryptoFragment(private var coinName: String) : BackNavFragment(), View.OnClickListener {

    /**
     * Lazy, so it must first be read after the view exists. Chip i always pairs with
     * volumeList[i].
     */
    private val textViews: List<TextView> by lazy {
        listOf(
            requireView().findViewById(ViewIds.buyAmountOption1),
            requireView().findViewById(ViewIds.buyAmountOption2),
            requireView().findViewById(ViewIds.buyAmountOption3),
            requireView().findViewById(ViewIds.buyAmountOption4),
        )
    }
    private var currencyList: List<BuyCryptoResult.CurrencyInfo>? = null
    private var cryptoList: List<CryptoInfo>? = null
    private var paymentList: List<Payments>? = null
    /**
     * Preset amounts of the payment option currently shown, set by showPayment.
     */
    private var volumeList: List<String>? = null
    private var currencyPopup: PopupWindow? = null
    private var paymentPopup: PopupWindow? = null
    private var cryptoPopup: PopupWindow? = null
    private var networkPopup: PopupWindow? = null
    /**
     * Passed as-is to the next screen on confirm.
     */
    private var selectedPayment: Payments? = null
    /**
     * Inclusive amount limits copied from the shown payment; both stay 0 until showPayment runs.
     */
    private var minAmount: Float = 0f
    private var maxAmount: Float = 0f

    override fun createContentView(): View {
        val contentView: View = View.inflate(mainActivity, R.layout.fragment_buy_crypto, null)

        return contentView
    }

    /**
     * Each dismiss fires that popup's dismiss listener, which unselects its row, so the rows'
     * selected state stays in step with the popups.
     */
    private fun dismissPopups() {
        currencyPopup?.dismiss()
        cryptoPopup?.dismiss()
        paymentPopup?.dismiss()
        networkPopup?.dismiss()
        requireView().findViewById<EditText>(ViewIds.buyAmount).clearFocus()
        AppUiHelper.hideKeyboard()
    }

    /**
     * The response fills cryptoList and currencyList, then picks the starting coin and currency,
     * which cascades into the first payment option.
     */
    private fun loadBuyCryptoData() {
        AppUiHelper.showLoadingDialog()
        BuyCryptoResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                // Stops when handleResponse returns false. It is told whether the fragment is
                // currently not visible.
                if (!AppUiHelper.handleResponse(response, !isFragmentVisible())) return

                if (!(response is BuyCryptoResult)) return

                response.data?.let { responseData ->
                    cryptoList = responseData.Crypto
                    currencyList = responseData.Currency
                    // Splits each option's comma-separated fastBuy string into presets and drops
                    // empty pieces, e.g. "100,500," gives ["100","500"].
                    currencyList?.forEach { currency ->
                        currency.paymentOptions.forEach { order ->
                            order.volumes = order.fastBuy?.split(",")?.filter { it.isNotEmpty() }
                        }
                    }
                    // Where a secondary balance exists for the symbol and has an icon URL, that
                    // URL replaces the coin image.
                    cryptoList?.forEach { cryptoInfo ->
                        AppUiHelper.findSecondaryBalance(cryptoInfo.symbol)?.let { secondaryBalance ->
                            secondaryBalance.iconUrl?.let {
                                cryptoInfo.image = it
                            }
                        }
                    }
                    // Takes the first coin when coinName is empty, otherwise the first with that
                    // exact symbol. If none matches, nothing is shown and coinName is kept.
                    cryptoList?.firstOrNull { coinName.isEmpty() || it.symbol == coinName }?.let {
                        showCrypto(it)
                    }
                    // Selecting the first currency also shows its first payment option and its
                    // limits.
                    currencyList?.firstOrNull()?.symbol?.let { selectCurrency(it) }
                }
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.network_error)
            }
        })
    }

    private fun reload() {
        loadBuyCryptoData()
    }

    /**
     * Wires every clickable row and chip to onClick, then adds the amount watcher, the focus
     * listener and the partner banner.
     */
    private fun bindListeners() {
        requireView().findViewById<LinearLayout>(ViewIds.buyCryptoRoot).setOnClick(this)
        requireView().findViewById<LinearLayout>(ViewIds.buyChooseCoin).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.buyCurrency).setOnClick(this)
        requireView().findViewById<LinearLayout>(ViewIds.buyBank).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.buyConfirm).setOnClick(this)
        textViews.forEach { textView ->
            textView.setOnClick(this)
        }
        requireView().findViewById<EditText>(ViewIds.buyAmount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every edit, including the programmatic setText calls in selectVolume and
            // showPayment.
            override fun afterTextChanged(s: Editable?) {
                val value = requireView().findViewById<EditText>(ViewIds.buyAmount).text
                // A blank amount hides the limit hint, clears all chips and disables confirm
                // without checking the limits.
                if (value.trim().isEmpty()) {
                    requireView().findViewById<TextView>(ViewIds.buyLimit).hide()
                    selectVolume(null)
                    requireView().findViewById<TextView>(ViewIds.buyConfirm).isEnabled = false
                    return
                }
                // If the text equals a preset whose chip is already selected, nothing changes.
                // Otherwise selectVolume highlights the matching chip or clears all, e.g. with
                // ["100","500"], typing "500" selects the second chip and "50" clears them.
                volumeList?.let { volumes ->
                    val indexOf = volumes.indexOf(getTextString(requireView().findViewById(ViewIds.buyAmount)))
                    if (indexOf < 0 || !textViews[indexOf].isSelected) {
                        selectVolume(getTextString(requireView().findViewById(ViewIds.buyAmount)))
                    }
                }
                updateConfirmButton()
            }
        })
        // Only the three list popups are closed here. dismissPopups also clears this field's
        // focus, so calling it would undo the focus just gained.
        requireView().findViewById<EditText>(ViewIds.buyAmount).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                currencyPopup?.dismiss()
                cryptoPopup?.dismiss()
                paymentPopup?.dismiss()
            }
        }
        // The banner shows two fixed partner entries and rotates every 4000 ms.
        val partnerList: MutableList<Partner> = ArrayList()

        partnerList.add(Partner(R.drawable.icon_transak, AppUiHelper.getText(R.string.buy_crypto_14)))
        partnerList.add(Partner(R.drawable.icon_xanpool, AppUiHelper.getText(R.string.buy_crypto_15)))

        val adapter = PartnerAdapter(partnerList)
        requireView().findViewById<Banner<Partner, PartnerAdapter>>(ViewIds.buyBanner).let { banner ->
            banner.setAdapter(adapter)
            banner.setIndicator(requireView().findViewById<RectangleIndicator>(ViewIds.buyIndicator), false)
            banner.setLoopTime(4000)
        }
    }

    /**
     * Passing null, or a value matching no preset, leaves every chip unselected.
     */
    private fun selectVolume(selectVolume: String?) {
        textViews.forEach { textView: TextView ->
            textView.setSelected(false)
        }

        volumeList?.forEachIndexed { index: Int, volume: String ->
            if (volume == selectVolume) {
                textViews[index].setSelected(true)

                val amountEdit: EditText = requireView().findViewById<EditText>(ViewIds.buyAmount)
                // Text is rewritten only when it differs. This keeps the watcher, which calls back
                // here, from looping, and the cursor is moved to the end.
                if (getTextString(amountEdit) != selectVolume) {
                    amountEdit.setText(volume)
                    amountEdit.setSelection(amountEdit.length())
                }
            }
        }
    }

    /**
     * With fewer than two options there is nothing to choose, matching the placeholder end icon
     * that selectCurrency sets for a single option.
     */
    private fun showPaymentPopup(show: Boolean) {
        if (paymentList.isNullOrEmpty() || paymentList!!.size < 2) return

        // Rebuilt whenever it is not showing, so its items follow the paymentList of the currently
        // chosen currency. Its width matches the bank row.
        if (paymentPopup == null || !paymentPopup!!.isShowing) {
            val paymentAdapter = BuyCryptoPopupAdapter()
            val paymentListView = MexRecyclerView(mainActivity)

            paymentListView.background = AppUiHelper.getDrawable(R.drawable.shadow_lrb)
            paymentListView.adapter = paymentAdapter

            val paymentItems: MutableList<AdapterItem<*>> = ArrayList()

            paymentPopup = PopupWindow(paymentListView, requireView().findViewById<LinearLayout>(ViewIds.buyBank).measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
                setOnDismissListener {
                    requireView().findViewById<LinearLayout>(ViewIds.buyBank).setSelected(false)
                }
                // A ColorDrawable with no colour gives the popup a transparent background.
                setBackgroundDrawable(ColorDrawable())
            }
            paymentList!!.forEach { payment ->
                val item: BuyCryptoPopupAdapter.BuyCryptoPopupItem = BuyCryptoPopupAdapter.BuyCryptoPopupItem()
                item.setItem(payment)
                paymentItems.add(item)
            }
            paymentAdapter.setItems(paymentItems)
            paymentAdapter.notifyDataSetChanged()
        }
        // Showing first closes the other popups. Hiding lets the dismiss listener unselect the
        // row.
        if (show) {
            dismissPopups()
            paymentPopup!!.showAsDropDown(requireView().findViewById(ViewIds.buyBank), 0, 0)
        } else {
            paymentPopup!!.dismiss()
        }
    }

    /**
     * Shows up to four network icons, each 20dp tall, in a small popup placed over the anchor.
     */
    private fun showNetworkIcons(anchor: View, paths: List<String>) {
        val container = LinearLayout(AppUiHelper.getMainActivity())
        val size = AppUiHelper.dpToPxInt(20)
        container.background = AppUiHelper.getDrawable(R.drawable.shadow_2dp)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size)
        // Margins derive from the icon height, e.g. with size 60 px: 20 px at the start and 30 px
        // above and below.
        params.marginStart = size / 3
        params.bottomMargin = size / 2
        params.topMargin = size / 2

        // At most four icons are shown
        for (path: String in paths) {
            if (container.childCount < 4) {
                val icon = ImageView(AppUiHelper.getMainActivity())
                icon.maxWidth = size * 2
                icon.adjustViewBounds = true
                icon.scaleType = ImageView.ScaleType.FIT_CENTER
                val iconParams = LinearLayout.LayoutParams(params)

                // A child count of 3 means the fourth icon is being added, so only a full row gets
                // an end margin.
                if (container.childCount == 3) {
                    iconParams.marginEnd = size / 3
                }
                container.addView(icon, iconParams)
                loadImage(icon, path)
            }
        }
        // Measuring with unspecified specs gives the content size before showing, which the
        // offsets below need.
        container.measure(0, 0)
        val popup = PopupWindow(container, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false)
        popup.isOutsideTouchable = true
        // Subtracting both the popup height and the anchor height from the drop-down position puts
        // the popup's bottom at the anchor's top, so it appears above the anchor.
        popup.showAsDropDown(
            anchor,
            -popup.contentView.measuredWidth + size,
            -popup.contentView.measuredHeight - anchor.measuredHeight,
            Gravity.TOP or Gravity.END
        )
        // Only the latest network popup is kept for dismissPopups to close.
        networkPopup = popup
    }

    /**
     * Built on first use and then reused, so its items are the coins in cryptoList at that moment.
     * Its width matches the coin row.
     */
    private fun showCryptoPopup(show: Boolean) {
        if (cryptoList.isNullOrEmpty()) return

        if (cryptoPopup == null) {
            val bankAdapter = BuyCryptoPopupAdapter()
            val bankListView = MexRecyclerView(mainActivity)

            bankListView.background = AppUiHelper.getDrawable(R.drawable.shadow_lrb)
            bankListView.adapter = bankAdapter

            val bankItems: MutableList<AdapterItem<*>> = ArrayList()

            cryptoPopup = PopupWindow(bankListView, requireView().findViewById<LinearLayout>(ViewIds.buyChooseCoin).measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
                setOnDismissListener {
                    requireView().findViewById<LinearLayout>(ViewIds.buyChooseCoin).setSelected(false)
                }
                setBackgroundDrawable(ColorDrawable())
            }
            cryptoList!!.forEach { coin ->
                val item: BuyCryptoPopupAdapter.BuyCryptoPopupItem = BuyCryptoPopupAdapter.BuyCryptoPopupItem()
                item.setItem(coin)
                bankItems.add(item)
            }
            bankAdapter.setItems(bankItems)
            bankAdapter.notifyDataSetChanged()
        }
        if (show) {
            dismissPopups()
            cryptoPopup!!.showAsDropDown(requireView().findViewById<LinearLayout>(ViewIds.buyChooseCoin), 0, 0)
        } else {
            cryptoPopup!!.dismiss()
        }
    }

    /**
     * Items are bare symbol strings, which is why onEvent routes String values to selectCurrency.
     * The popup is the row's width plus 20dp, 235dp tall, and shifted 18dp left.
     */
    private fun showCurrencyPopup(show: Boolean) {
        if (currencyList.isNullOrEmpty()) return

        if (currencyPopup == null) {
            val currencyAdapter = BuyCryptoPopupAdapter()
            val currencyView = MexRecyclerView(mainActivity)

            currencyView.background = AppUiHelper.getDrawable(R.drawable.shadow_lrb)
            currencyView.adapter = currencyAdapter

            val currencyItems: MutableList<AdapterItem<*>> = ArrayList()

            currencyPopup = PopupWindow(currencyView, requireView().findViewById<TextView>(ViewIds.buyCurrency).measuredWidth + dpToPx(20), dpToPx(235), false).apply {
                setOnDismissListener {
                    requireView().findViewById<TextView>(ViewIds.buyCurrency).setSelected(false)
                }
                setBackgroundDrawable(ColorDrawable())
            }
            currencyList!!.forEach { currency ->
                val item: BuyCryptoPopupAdapter.BuyCryptoPopupItem = BuyCryptoPopupAdapter.BuyCryptoPopupItem()
                item.setItem(currency.symbol)
                currencyItems.add(item)
            }
            currencyAdapter.setItems(currencyItems)
            currencyAdapter.notifyDataSetChanged()
        }
        if (show) {
            dismissPopups()
            currencyPopup!!.showAsDropDown(requireView().findViewById(ViewIds.buyCurrency), dpToPx(-18), 0)
        } else {
            currencyPopup!!.dismiss()
        }
    }

    private fun showCrypto(crypto: CryptoInfo) {
        loadImage(requireView().findViewById<ImageView>(ViewIds.buyCoinIcon), crypto.image)
        requireView().findViewById<TextView>(ViewIds.buyCoinSymbol).let {
            it.text = crypto.symbol
            // The symbol view's tag holds the network name, which the confirm click reads.
            it.tag = crypto.network.name
        }

        requireView().findViewById<TextView>(ViewIds.buyCoinName).let {
            it.text = crypto.name
        }
        coinName = crypto.symbol
    }

    /**
     * Both bounds are inclusive. With limits 50 to 2000, amounts of 50 and 2000 pass, while 2001
     * shows the limit hint and disables confirm. Confirm also needs non-empty coin and currency
     * lists.
     */
    private fun updateConfirmButton() {
        val validBuyCondition: Boolean = minAmount <= getTextFloat(requireView().findViewById<EditText>(ViewIds.buyAmount)) && getTextFloat(requireView().findViewById<EditText>(ViewIds.buyAmount)) <= maxAmount

        requireView().findViewById<TextView>(ViewIds.buyLimit).let {
            it.visibility = if (validBuyCondition) View.GONE else View.VISIBLE
        }

        requireView().findViewById<TextView>(ViewIds.buyConfirm).let {
            it.isEnabled = validBuyCondition && !cryptoList.isNullOrEmpty() && !currencyList.isNullOrEmpty()
        }
    }

    /**
     * The currency text is set first because showPayment appends it to the limit hint.
     */
    private fun selectCurrency(currency: String) {
        requireView().findViewById<TextView>(ViewIds.buyCurrency).text = currency
        paymentList = currencyList?.first { it.symbol == currency }?.paymentOptions
        showPayment(paymentList?.firstOrNull())
        // A single option gets a placeholder end icon instead of the fold arrow, since its popup
        // will not open.
        if (paymentList?.size == 1) {
            requireView().findViewById<RTextView>(ViewIds.buyBankName).setEndDrawable(AppUiHelper.getPlaceholderIcon())
        } else {
            requireView().findViewById<RTextView>(ViewIds.buyBankName).setEndDrawable(AppUiHelper.getDrawable(R.drawable.selector_fold))
        }
    }

    private fun showPayment(payment: Payments?) {
        // A null option, for a currency with no options, leaves the previous option's limits,
        // presets and labels in place.
        if (payment == null) return

        selectedPayment = payment
        minAmount = payment.minAmount
        maxAmount = payment.maxAmount
        // Builds the hint from the label, min, max and the currency code already in the currency
        // view.
        requireView().findViewById<TextView>(ViewIds.buyLimit).text = AppUiHelper.getText(R.string.buy_crypto_limit) + ": " + formatFloat(minAmount) + " - " + formatFloat(maxAmount) + " " + requireView().findViewById<TextView>(ViewIds.buyCurrency).text
        loadImage(requireView().findViewById<ImageView>(ViewIds.buyBankIcon), payment.icon)
        requireView().findViewById<RTextView>(ViewIds.buyBankName).let {
            it.text = payment.name
            // The tag holds the payment id, which the confirm click sends on.
            it.tag = payment.id
        }
        volumeList = payment.volumes
        requireView().findViewById<LinearLayout>(ViewIds.buyVolumeLayout).visibility = if (volumeList.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Chips beyond the number of presets are hidden, and presets beyond the four chips are
        // never shown.
        textViews.forEachIndexed { index, textView ->
            volumeList?.getOrNull(index).let {
                if (it == null) {
                    textView.hide()
                } else {
                    textView.show()
                    textView.text = it
                }
            }

        }
        // Setting the same text fires the watcher, so chip selection, the limit hint and the
        // confirm button are rechecked against the new limits.
        requireView().findViewById<EditText>(ViewIds.buyAmount).let {
            it.setText(it.text)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.buy_crypto_cash))
        // Listeners are bound before loading so the rows are wired before data fills them.
        bindListeners()
        reload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Closes any open popup so none stays over the next screen.
     */
    override fun onPause() {
        dismissPopups()
        super.onPause()
    }

    override fun onEvent(event: Any?) {
        when (event) {
            is AnchorPaths -> {
                showNetworkIcons(event.anchor, event.paths)
            }
            is DataWrapper<*> -> {
                // CryptoInfo comes from the coin popup, String from the currency popup and
                // Payments from the payment popup.
                when (val data: Any? = event.value) {
                    is CryptoInfo -> {
                        showCrypto(data)
                    }
                    is String -> {
                        selectCurrency(data)
                    }
                    is Payments -> {
                        showPayment(data)
                    }
                }
                // Any DataWrapper pick closes all popups. AnchorPaths events leave them open.
                dismissPopups()
            }
            else -> {
                return
            }
        }
    }

    override fun onClick(view: View?) {
        if (view == null) return

        // Ignore clicks repeated within 400 ms
        val key: String = BuyCryptoFragment::class.java.simpleName
        // The throttle key is the class name, so a click on any view within 400 ms of the last one
        // is dropped.
        if (AppUiHelper.isThrottled(key, 400)) return

        when (view) {
            requireView().findViewById<LinearLayout>(ViewIds.buyCryptoRoot) -> {
                dismissPopups()
            }
            requireView().findViewById<LinearLayout>(ViewIds.buyChooseCoin) -> {
                // Toggles the row's selected state and opens or closes its popup to match. Closing
                // the popup resets the state via its dismiss listener.
                view.setSelected(!view.isSelected)
                showCryptoPopup(view.isSelected)
            }
            requireView().findViewById<TextView>(ViewIds.buyCurrency) -> {
                view.setSelected(!view.isSelected)
                showCurrencyPopup(view.isSelected)
            }
            requireView().findViewById<LinearLayout>(ViewIds.buyBank) -> {
                view.setSelected(!view.isSelected)
                showPaymentPopup(view.isSelected)
            }
            in textViews -> selectVolume(volumeList?.get(textViews.indexOf(view)))
            requireView().findViewById<TextView>(ViewIds.buyConfirm) -> {
                // Sends the coin symbol, currency text, amount text, payment id tag, network name
                // tag and chosen payment to the next screen.
                FragmentNavigator.showBuyCryptoChannel(coinName, getTextString(requireView().findViewById(ViewIds.buyCurrency)), getTextString(requireView().findViewById(ViewIds.buyAmount)), requireView().findViewById<RTextView>(ViewIds.buyBankName).tag.toString(), requireView().findViewById<TextView>(ViewIds.buyCoinSymbol).tag.toString(), selectedPayment)
            }
        }
    }
}
