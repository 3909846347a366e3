/*
 * Builds an order form for one asset and lists that asset's open positions and pending orders
 * beneath it, in one of three modes picked by the base class's isNonFinance, isContract and
 * isCrypto flags. onViewCreated first sets up the form for the mode and the leverage tabs, then
 * calls updateSide and updateType to set the first side and the market or limit layout. Socket
 * prices are written into the shared asset object: onBhexData handles spot and contracts, onWsData
 * handles finance. updateType reads that object to prefill a limit price. refreshTask is posted on
 * resume and after order-related events, and an OrderRefreshEvent makes the fragment on top call
 * loadAvailable and loadPositions. submitOrder checks the inputs and sends one of three request
 * shapes.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.PositionAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatStripped
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.stripTrailingZeros
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.event.EmptyModelE
import com.valderen.mobiletrader.event.EmptyModelEvent
import com.valderen.mobiletrader.event.EmptyModelV
import com.valderen.mobiletrader.event.FinanceSummaryEvent
import com.valderen.mobiletrader.event.OrderChangedEvent
import com.valderen.mobiletrader.event.OrderRefreshEvent
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.model.CtrOpen
import com.valderen.mobiletrader.network.model.PlaceOrder
import com.valderen.mobiletrader.network.model.WSBHEXResult
import com.valderen.mobiletrader.network.model.WSResult
import com.valderen.mobiletrader.network.result.AccountInfoResult
import com.valderen.mobiletrader.network.result.CoinMarginResult
import com.valderen.mobiletrader.network.result.CryptoPendingResult
import com.valderen.mobiletrader.network.result.CtrOpenResult
import com.valderen.mobiletrader.network.result.CtrPendingResult
import com.valderen.mobiletrader.network.result.CtrPositionResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.PendingOrdersResult
import com.valderen.mobiletrader.network.result.PositionResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.request.CtrOpenRequest
import com.valderen.mobiletrader.request.PlaceOrderRequest
import com.valderen.mobiletrader.request.WebSocketManager
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import kotlin.math.pow

/**
 * Places an order on one asset: a finance CFD (lots, leverage, optional stop loss and take
 * profit), a crypto spot symbol (quantity in the base token) or a perpetual contract (leverage,
 * whole contracts), at market or at a limit price. isQuote 0 opens the buy side, 1 the sell side.
 * Below the form, this asset's open positions and pending orders, with their close, cancel, detail
 * and contract actions (PositionAdapter's rows).
 */
class OrderFragment(private val asset: Asset, isQuote: Int) : BackNavFragment(), View.OnClickListener {

    /**
     * isQuote 0 starts on the buy side and any other value starts on the sell side; the side
     * buttons in onClick change it afterwards.
     */
    private var isBuy = isQuote == 0
    /**
     * While this is false, updateType keeps the price row hidden and submitOrder sends no limit
     * price.
     */
    private var isLimit = false
    /**
     * Holds the raw value of the chosen leverage tab, set by selectLeverage. It stays empty when
     * the asset has no levers, and then the finance order keeps PlaceOrder's own leverage.
     */
    private var leverage = ""
    /**
     * Used only for spot and contracts. Spot shows it as the amount unit and as the token spent
     * when selling.
     */
    private var baseToken = ""

    /** Spot: the quote token; contract: the margin token. */
    private var quoteToken = ""

    /** What one press of the amount's plus or minus adds or takes away. */
    private var step = 1f

    /** Free amount per token: the spot account's balances, or the contract margin available. */
    private val freeByToken = HashMap<String, String>()
    /**
     * Posted on resume and after order-related events instead of reloading directly.
     */
    private val refreshTask = OrderRefreshTask()
    /**
     * One adapter serves both row sources; showRows replaces its whole item list each time.
     */
    private val positionAdapter = PositionAdapter()

    /** The list's rows by source: open positions first, then pending orders. */
    private val positionRows = ArrayList<AdapterItem<*>>()
    private val pendingRows = ArrayList<AdapterItem<*>>()

    /**
     * The view is looked up on every access and requireView throws once it is gone, so callers
     * that can run late check view for null first.
     */
    private val amountField: EditText get() = requireView().findViewById(R.id.order_amount)
    private val priceField: EditText get() = requireView().findViewById(R.id.order_price)

    fun getAssetOf(): Asset = asset

    override fun createContentView(): View? = View.inflate(mainActivity, R.layout.fragment_order, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAssetId(asset.id)
        // Uses name when fname is empty.
        setTitle(asset.fname.ifEmpty { asset.name })
        var levers: List<String> = listOf()
        if (isNonFinance) {
            // Overwrites the shared asset's scale, which every later formatFloat of a price on
            // this page uses.
            asset.scale = AppUiHelper.getDigitsForAsset(asset.id)
            // A null symbol leaves both tokens empty and, for a contract, the levers empty too.
            val symbol = if (isContract) AppUiHelper.findCryptoContractSymbol(asset.id) else AppUiHelper.findCryptoSymbol(asset.id)
            baseToken = symbol?.baseTokenId.orEmpty()
            quoteToken = symbol?.quoteTokenId.orEmpty()
            if (isContract) {
                // Contracts are traded in whole contracts, long or short.
                levers = symbol?.baseTokenFutures?.levers?.toList().orEmpty()
                // Accepts whole numbers only, so no decimal point can be typed.
                amountField.inputType = InputType.TYPE_CLASS_NUMBER
                requireView().findViewById<TextView>(R.id.order_buy).text = AppUiHelper.getText(R.string.open_long)
                requireView().findViewById<TextView>(R.id.order_sell).text = AppUiHelper.getText(R.string.open_short)
                setAmountLabel(AppUiHelper.continueText)
            } else {
                // Example: a minTradeQuantity of "0.001" makes each plus or minus press move
                // 0.001. A missing symbol or minimum, or a value not above zero, keeps the step at
                // 1.
                step = symbol?.minTradeQuantity?.parseFloat()?.takeIf { it > 0f } ?: 1f
                setAmountTip("${AppUiHelper.getText(R.string.min)} ${symbol?.minTradeQuantity.orEmpty()} $baseToken")
                setAmountLabel(baseToken)
            }
        } else {
            // Finance quotes come from the trading socket for this asset's sid (see onWsData).
            categoryId = 7
            assetCode = asset.sid.toString()
            levers = asset.lvg
            // Example: stepLot 0 with minLot 0.01 gives a step of 0.01; any positive stepLot, such
            // as 0.05, is used instead.
            step = if (asset.stepLot > 0f) asset.stepLot else asset.minLot
            val unit = AppUiHelper.localizeUnit(asset.unit)
            setAmountLabel(unit)
            setAmountTip("${AppUiHelper.getText(R.string.ticket_size)}: ${asset.minLot.formatStripped(8)} - ${asset.maxLot.formatStripped(8)} $unit")
            // The amount starts at the smallest allowed lot, so an immediate submit passes the
            // range check in submitOrder.
            amountField.setText(asset.minLot.formatStripped(8))
            // The bid is shown under the sell label and the ask under the buy label, matching the
            // two fields set by showFinancePrices.
            requireView().findViewById<TextView>(R.id.order_last_label).text = AppUiHelper.getText(R.string.order_sell)
            requireView().findViewById<TextView>(R.id.order_mark_label).text = AppUiHelper.getText(R.string.order_buy)
            requireView().findViewById<View>(R.id.order_stops).show()
            requireView().findViewById<TextView>(R.id.order_deposit).show()
            requireView().findViewById<TextView>(R.id.order_deposit).setOnClickListener(OrderFilterClickListener())
            // Shows the bid and ask the asset already carries until the socket sends new ones.
            showFinancePrices()
        }
        // Spot passes an empty list here, which hides the leverage row.
        bindLeverage(levers)
        requireView().findViewById<MexRecyclerView>(R.id.order_positions).adapter = positionAdapter
        for (id in listOf(R.id.order_buy, R.id.order_sell, R.id.order_market, R.id.order_limit,
                R.id.order_amount_minus, R.id.order_amount_plus, R.id.order_submit)) {
            requireView().findViewById<View>(id).setOnClick(this)
        }
        // Sets the starting state: the side taken from isQuote, with its available balance, and
        // the price row hidden because isLimit starts false.
        updateSide()
        updateType()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.order_buy, R.id.order_sell -> {
                isBuy = v.id == R.id.order_buy
                updateSide()
            }
            R.id.order_market, R.id.order_limit -> {
                isLimit = v.id == R.id.order_limit
                updateType()
            }
            // stepAmount floors the result of a subtraction at zero.
            R.id.order_amount_minus -> stepAmount(-step)
            R.id.order_amount_plus -> stepAmount(step)
            // isRapidClick, keyed by this class's simple name, decides whether this tap is dropped
            // before submitOrder runs.
            R.id.order_submit -> if (!AppUiHelper.isRapidClick(this::class.java.simpleName)) submitOrder()
        }
    }

    private fun setAmountLabel(unit: String) {
        requireView().findViewById<TextView>(R.id.order_amount_label).text = "${AppUiHelper.getText(R.string.amount)} ($unit)"
    }

    private fun setAmountTip(tip: String) {
        requireView().findViewById<TextView>(R.id.order_amount_tip).text = tip
        requireView().findViewById<TextView>(R.id.order_amount_tip).show()
    }

    /** One tab per leverage, the first one chosen; no leverage (spot) hides the row. */
    private fun bindLeverage(levers: List<String>) {
        if (levers.isEmpty()) {
            requireView().findViewById<View>(R.id.order_leverage_layout).hide()
            return
        }
        val box = requireView().findViewById<LinearLayout>(R.id.order_leverage)
        levers.forEach { lvg ->
            val tab = TextView(mainActivity, null, 0, R.style.Tab)
            tab.text = lvg.stripTrailingZeros(2) + AppUiHelper.leverageUnit
            // The raw value is kept as the tag so that selectLeverage can match the tab without
            // parsing its label.
            tab.tag = lvg
            tab.setOnClickListener { selectLeverage(lvg) }
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUiHelper.dpToPxInt(28))
            params.marginEnd = AppUiHelper.dpToPxInt(8)
            box.addView(tab, params)
        }
        // Ensures leverage is set whenever any levers exist.
        selectLeverage(levers[0])
    }

    private fun selectLeverage(lvg: String) {
        leverage = lvg
        val box = requireView().findViewById<LinearLayout>(R.id.order_leverage)
        // Only the tab whose tag equals lvg ends up selected; every other tab is cleared.
        for (i in 0 until box.childCount) box.getChildAt(i).let { it.isSelected = it.tag == lvg }
    }

    private fun updateSide() {
        val buy = requireView().findViewById<TextView>(R.id.order_buy)
        val sell = requireView().findViewById<TextView>(R.id.order_sell)
        buy.isSelected = isBuy
        sell.isSelected = !isBuy
        // The submit button copies the label of the chosen side, so on a contract it reads open
        // long or open short.
        requireView().findViewById<TextView>(R.id.order_submit).text = (if (isBuy) buy else sell).text
        // Spot shows the token the side spends: the quote token to buy, the base token to sell.
        showAvailable()
    }

    private fun updateType() {
        requireView().findViewById<TextView>(R.id.order_market).isSelected = !isLimit
        requireView().findViewById<TextView>(R.id.order_limit).isSelected = isLimit
        val priceLayout = requireView().findViewById<View>(R.id.order_price_layout)
        if (!isLimit) {
            priceLayout.hide()
            return
        }
        priceLayout.show()
        // The limit price starts at the price the side would trade at now.
        val current = if (!isNonFinance && isBuy) asset.ask else asset.bid
        // The price is prefilled only while the field is empty, so a price the user typed survives
        // switching type or side. Nothing is filled while the current price is still 0.
        if (priceField.getTextString().isEmpty() && current > 0f) priceField.setText(formatFloat(current, asset.scale))
    }

    private fun stepAmount(delta: Float) {
        // Example: 0.03 minus a step of 0.05 gives 0, not -0.02.
        val value = (amountField.getTextFloat() + delta).coerceAtLeast(0f)
        amountField.setText(value.formatStripped(8))
        // Moves the cursor to the end of the new text.
        amountField.setSelection(amountField.length())
    }

    private fun showFinancePrices() {
        requireView().findViewById<TextView>(R.id.lastPriceValue).text = formatFloat(asset.bid, asset.scale)
        requireView().findViewById<TextView>(R.id.mardPriceValue).text = formatFloat(asset.ask, asset.scale)
    }

    private fun showAvailable() {
        val text = if (isNonFinance) {
            // A contract always shows its margin token, held in quoteToken. A token with no entry
            // yet shows 0.
            val token = if (isCrypto && !isBuy) baseToken else quoteToken
            "${(freeByToken[token] ?: "0").stripTrailingZeros(8)} $token"
        } else {
            "${AppSession.instance.user.availableMargin.formatFloat()} USD"
        }
        requireView().findViewById<TextView>(R.id.order_available).text = "${AppUiHelper.getText(R.string.available)}: $text"
    }

    private fun loadAvailable() {
        val callback = object : MexCallBack {
            override fun onResponse(response: Response) {
                // The answer is dropped when handleResponse rejects it or when the view is already
                // gone, because showAvailable needs requireView.
                if (!AppUiHelper.handleResponse(response, isDetachedState()) || view == null) return
                if (response is CoinMarginResult) {
                    // Entries are replaced token by token and never cleared, so a token missing
                    // from a later answer keeps its earlier value.
                    response.data?.forEach { freeByToken[it.tokenId] = it.availableMargin }
                } else if (response is AccountInfoResult) {
                    response.data?.balance?.forEach { freeByToken[it.tokenId] = it.free }
                }
                showAvailable()
            }

            override fun onFailure(e: Exception) {}
        }
        when {
            // Requests the figure for the margin token only.
            isContract -> CoinMarginResult.getResponse(quoteToken, callback)
            isCrypto -> AccountInfoResult.getResponse(AppUiHelper.getSpotAccountType(), callback)
            // Answered by FinanceSummaryEvent.
            else -> DataLoader.loadAccountFinance()
        }
    }

    /** Loads this asset's open positions and pending orders from the account the asset trades in. */
    private fun loadPositions() {
        val callback = object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDetachedState()) || view == null) return
                // Each result type fills its own source, positions into positionRows and pending
                // orders into pendingRows, using the adapter row class for that account.
                when (response) {
                    is PositionResult -> showRows(positionRows, response.data) { PositionAdapter.FinancePositionItem() }
                    is PendingOrdersResult -> showRows(pendingRows, response.data) { PositionAdapter.FinancePendingItem() }
                    is CtrPositionResult -> showRows(positionRows, response.data) { PositionAdapter.CtrPositionItem() }
                    is CtrPendingResult -> showRows(pendingRows, response.data) { PositionAdapter.CtrPendingItem() }
                    is CryptoPendingResult -> showRows(pendingRows, response.data) { PositionAdapter.CryptoPendingItem() }
                }
            }

            override fun onFailure(e: Exception) {}
        }
        when {
            isContract -> {
                // These are two independent requests. Whichever answers second, positions still
                // come before pending orders, because showRows rebuilds the combined list every
                // time.
                CtrPositionResult.getResponse(asset.id, callback)
                CtrPendingResult.getResponse(asset.id, callback)
            }
            // Spot trades leave balances, not positions: only the open orders are listed.
            isCrypto -> CryptoPendingResult.getResponse(asset.id, callback)
            else -> {
                PositionResult.getResponse(asset.id, callback)
                PendingOrdersResult.getResponse(asset.id, callback)
            }
        }
    }

    private fun <T> showRows(rows: ArrayList<AdapterItem<*>>, data: List<T>?, row: () -> AdapterItem<T>) {
        // Clears only the source being refreshed; null data leaves that source empty.
        rows.clear()
        data?.forEach { rows.add(row().apply { item = it }) }
        // Example: 2 positions followed by 3 pending orders give 5 rows. A later pending answer
        // holding 1 order gives 3 rows and leaves the positions untouched. The adapter receives a
        // fresh copy of the list.
        positionAdapter.items = ArrayList(positionRows + pendingRows)
        positionAdapter.notifyDataSetChanged()
        val title = requireView().findViewById<TextView>(R.id.order_positions_title)
        // Hides the section title while there is nothing to list.
        if (positionAdapter.items.isEmpty()) title.hide() else title.show()
    }

    private fun submitOrder() {
        val amount = amountField.getTextFloat()
        val price = priceField.getTextString()
        // The checks run in this order: amount, finance lot range, limit price. The first one that
        // fails shows a toast and nothing is sent.
        if (amount <= 0f) {
            AppUiHelper.showShortToast(R.string.input_amount)
            return
        }
        // Example: with minLot 0.01 and maxLot 100, both 150 and 0.005 are rejected. Spot and
        // contract amounts get no range check here.
        if (!isNonFinance && (amount < asset.minLot || amount > asset.maxLot)) {
            AppUiHelper.showToast(String.format(AppUiHelper.getText(R.string.amount_range), asset.minLot.formatStripped(8), asset.maxLot.formatStripped(8)))
            return
        }
        // Market orders skip this check, and spot and contract market orders send an empty price.
        if (isLimit && price.parseFloat() <= 0f) {
            AppUiHelper.showShortToast(R.string.input_valid_price)
            return
        }
        AppUiHelper.showLoadingDialog(false)
        val callback = object : MexCallBack {
            override fun onResponse(response: Response) {
                // There is no view check here because neither the toast nor the event touches this
                // fragment's views.
                if (!AppUiHelper.handleResponse(response, isDetachedState())) return
                AppUiHelper.showSuccessToast()
                // The order shows in the list below the form (see onEvent).
                AppUiHelper.postEvent(OrderChangedEvent())
            }

            override fun onFailure(e: Exception) {}
        }
        // Spot and contracts share CtrOpen; finance builds a PlaceOrder in the last branch
        // instead.
        val open = CtrOpen()
        open.symbolId = asset.id
        // Sends the amount as typed rather than as the parsed float.
        open.quantity = amountField.getTextString()
        open.price = if (isLimit) price else ""
        when {
            isContract -> {
                open.side = AppUiHelper.getOpenSide(isBuy)
                open.leverage = leverage
                // The contract price type is INPUT for a limit order and MARKET_PRICE for a market
                // order.
                open.priceType = if (isLimit) "INPUT" else "MARKET_PRICE"
                CtrOpenResult.getResponse(open, callback)
            }
            isCrypto -> {
                open.side = if (isBuy) "BUY" else "SELL"
                open.type = if (isLimit) "LIMIT" else "MARKET"
                CtrOpenRequest(open).send(callback)
            }
            else -> {
                val order = PlaceOrder()
                order.assetId = asset.id
                // Finance codes: orderType 1 is market and 2 is limit; tradeSide 1 is buy and 2 is
                // sell.
                order.orderType = if (isLimit) 2 else 1
                order.tradeSide = if (isBuy) 1 else 2
                order.volume = amount
                // An empty leverage keeps the PlaceOrder's own value.
                order.leverage = leverage.ifEmpty { order.leverage }
                order.stopLoss = requireView().findViewById<EditText>(R.id.order_stop_loss).getTextFloat()
                order.takeProfit = requireView().findViewById<EditText>(R.id.order_take_profit).getTextFloat()
                order.price = price
                PlaceOrderRequest(order).execute(callback)
            }
        }
    }

    override fun requestData() {
        // Spot and contracts subscribe to the realtimes topic for this asset id; finance uses the
        // base class's request.
        if (isNonFinance) WebSocketManager.send(asset.id, "realtimes") else super.requestData()
    }

    override fun onBhexData(data: WSBHEXResult) {
        // Socket thread: the last price is kept for the limit price, the views are set on the main thread.
        if (data.symbol != asset.id || data.topic != "realtimes" || data.data.isNullOrEmpty() || view == null) return
        // Only the c field of the first entry is used.
        asset.bid = data.data!![0].c
        AppUiHelper.postDelayed2(TickerUpdateTask(data, this))
    }

    override fun onWsData(data: WSResult) {
        // Accepts only quotes whose pos equals categoryId, which is 7 as set in onViewCreated, and
        // whose sid matches this asset's.
        if (isNonFinance || data.pos != categoryId || data.sid != asset.sid || view == null) return
        // Trading-socket prices are integers scaled by 10^digits.
        if (data.bid > 0f) asset.bid = data.bid / 10.0.pow(asset.dgts).toFloat()
        // Example: dgts 3 and an ask of 123456 give 123.456. A zero or negative field keeps the
        // previous price.
        if (data.ask > 0f) asset.ask = data.ask / 10.0.pow(asset.dgts).toFloat()
        showFinancePrices()
    }

    override fun onResume() {
        super.onResume()
        // The available balance is read again each time the screen shows, e.g. back from a deposit.
        if (view != null) AppUiHelper.postDelayed2(refreshTask)
    }

    override fun onEvent(event: Any?) {
        // Ignores events that arrive after the view is destroyed.
        if (view == null) return
        // Every order page gets the event: only the one on top reloads (see onResume for the others).
        if (event is OrderRefreshEvent && AppUiHelper.currentFragment == this) {
            loadAvailable()
            loadPositions()
        } else if (event is FinanceSummaryEvent && !isNonFinance) {
            // Finance only: redraws the session margin once the account finance load has answered.
            showAvailable()
        } else if (event is OrderChangedEvent || event is EmptyModelE || event is EmptyModelV || event is EmptyModelEvent) {
            // An order placed here, or a position closed or an order cancelled from its row or page.
            AppUiHelper.postDelayed2(refreshTask)
        }
    }
}
