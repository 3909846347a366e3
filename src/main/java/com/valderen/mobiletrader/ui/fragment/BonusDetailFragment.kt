/*
 * Shows one bonus in detail: its amount, required and completed lots, a circular progress figure,
 * a status line, and a list of trades fetched for the bonus id. onViewCreated fills the header
 * from the Bonus given to the constructor through bindDetails. It then calls loadTrades, which
 * fetches the trade rows into the adapter. A running bonus (state 2) posts ticker, which rewrites
 * the status line every second from content.leftTime and stops rescheduling once the time is
 * spent. onDestroy removes any pending tick.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.BonusAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatStripped as formatAmount
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.formatStripped as formatQuantity
import com.valderen.mobiletrader.network.model.Bonus
import com.valderen.mobiletrader.network.result.BonusTradesResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.CircularProgressView
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.util.AppUtils

class BonusDetailFragment(detail: Bonus) : BackNavFragment() {
    /**
     * The Bonus passed to the constructor is only readable from outside, while ticker lowers its
     * leftTime in place as the countdown runs.
     */
    var content: Bonus = detail
        private set
    /**
     * Built lazily with a null argument, whereas BonusFragment passes itself, an
     * OnItemClickListener.
     */
    private val adapter: BonusAdapter by lazy {
        BonusAdapter(null)
    }

    // Counts the remaining time down once a second until it has run out
    private val ticker: Runnable = object : Runnable {
        override fun run() {
            // The line shows the value from before the decrement. With leftTime 2500 it shows
            // 2500, then 1500, then 500, and the next run finds -500 and switches to expired
            // without rescheduling.
            if (content.leftTime >= 0) {
                requireView().findViewById<TextView>(R.id.status_text).text = AppUtils
                    .formatCountdown(content.leftTime)
                // Scheduled before leftTime is lowered, so the run one second later reads the
                // lowered value.
                AppUiHelper.runDelayed(this, 1000)
                content.leftTime -= 1000
            } else {
                // The expired look matches state 5 in bindDetails: expired text in the down
                // colour.
                requireView().findViewById<TextView>(R.id.status_text).text =
                    AppUiHelper.getText(R.string.expired)
                requireView().findViewById<TextView>(R.id.status_text)
                    .setTextColor(AppUiHelper.getDownColor())
            }
        }
    }

    private fun loadTrades() {
        AppUiHelper.showLoadingDialog()
        // Trades are requested with the bonus id turned into a string.
        BonusTradesResult.getResponse(content.id.toString(),
            object : MexCallBack {
                override fun onResponse(response: Response) {
                    // handleResponse gets the response and whether the view is destroyed, and when
                    // it returns false nothing below touches the views.
                    if (!AppUiHelper.handleResponse(response, isViewDestroyed())) return
                    if (response !is BonusTradesResult) return
                    val result: BonusTradesResult = response

                    // A null list and an empty list both end in the no-record message rather than
                    // an empty list.
                    if (result.data == null || result.data!!.isEmpty()) {
                        showEmptyMessage(AppUiHelper.getText(R.string.no_record))

                    } else {
                        // Each trade is wrapped in its own BonusTradeItem, and the whole list
                        // replaces the adapter's items with one notifyDataSetChanged.
                        val items = ArrayList<AdapterItem<BonusTradesResult.Trade>>()
                        result.data?.forEach { trade ->
                            val bonusTradeItem: AdapterItem<BonusTradesResult.Trade> =
                                BonusAdapter.BonusTradeItem()
                            bonusTradeItem.item = trade
                            items.add(bonusTradeItem)
                        }
                        adapter.setItems(items)
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onFailure(e: Exception) {
                    // Any failure shows the generic network error, and the trade list keeps
                    // whatever it held.
                    showError(AppUiHelper.getText(R.string.network_error))
                }

            })
    }

    @SuppressLint("SetTextI18n")
    private fun bindDetails() {
        // The recycler is registered with the base class first, so getRecyclerView on the next
        // line returns it to attach the adapter.
        setRecyclerView(requireView().findViewById<View>(R.id.recycler) as MexRecyclerView)
        getRecyclerView()?.adapter = adapter

        requireView().findViewById<TextView>(R.id.amount_text).text =
            content.amount.formatAmount()

        // Two lines: required lots, and completed lots as oriLot minus leftLot. With oriLot 10 and
        // leftLot 4, the second line reads 6.
        requireView().findViewById<TextView>(R.id.lots_text).text =
            AppUiHelper.getText(R.string.required_lots) + ": " + content.oriLot.formatQuantity(
                6
            ) + '\n' + AppUiHelper.getText(R.string.completed_lots) + ": " + (content.oriLot - content.leftLot).formatQuantity(
                6
            )

        // Completed share in percent. oriLot 10 and leftLot 4 give 100 - 40 = 60; the progress
        // ring gets the truncated integer and the text gets the float.
        val percent =
            100 - (100.toFloat() * content.leftLot.toFloat() / content.oriLot.toFloat())

        requireView().findViewById<CircularProgressView>(R.id.progress_view)
            .setProgress(percent.toInt())

        requireView().findViewById<AppCompatTextView>(R.id.percent_text).text =
            formatPercent(percent, 4)

        // Status by state: 1 pending in accent, 2 counting down in accent, 3 and 6 finished in the
        // up colour, and 5 expired in the down colour. Any other state leaves status_text as the
        // layout had it.
        when (content.state) {
            1 -> {
                requireView().findViewById<TextView>(R.id.status_text).text =
                    AppUiHelper.getText(R.string.to_be_activated)
                requireView().findViewById<TextView>(R.id.status_text)
                    .setTextColor(AppUiHelper.getAccentColor())

            }

            2 -> {
                requireView().findViewById<TextView>(R.id.status_text)
                    .setTextColor(AppUiHelper.getAccentColor())
                // State 2 sets no text here; ticker writes the first countdown value when it runs.
                AppUiHelper.postDelayed(ticker)
            }

            3,
            6 -> {
                requireView().findViewById<TextView>(R.id.status_text).text =
                    AppUiHelper.getText(R.string.completed)
                requireView().findViewById<TextView>(R.id.status_text)
                    .setTextColor(AppUiHelper.getUpColor())

                // State 6 keeps the up colour but replaces the completed text with bonus paid.
                if (content.state == 6) {
                    requireView().findViewById<TextView>(R.id.status_text).text =
                        AppUiHelper.getText(R.string.bonus_paid)
                }
            }

            5 -> {
                requireView().findViewById<TextView>(R.id.status_text).text =
                    AppUiHelper.getText(R.string.expired)
                requireView().findViewById<TextView>(R.id.status_text)
                    .setTextColor(AppUiHelper.getDownColor())
            }
        }
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_bonus_detail, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending tick so that ticker stops rescheduling itself after the fragment is
        // destroyed.
        AppUiHelper.removeCallback(ticker)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.details))
        // The header comes before the trades because bindDetails attaches the adapter that
        // loadTrades later fills.
        bindDetails()
        loadTrades()
    }
}
