/*
 * Lists payment channels for buying a coin with the given currency, amount, bank and network.
 * onViewCreated sets up the inherited recyclerView with a rounded white background and 12 dp
 * margins, then calls requestChannels. That method shows a loading dialog and asks ChannelResult
 * for channels using the payments acceptor. A ChannelResult that passes handleResponse flows to
 * updateChannels, which copies acceptor and limits from payments onto each Channel before handing
 * them to channelAdapter. Failures, rejected responses and empty lists end in showError.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.ChannelAdapter
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.common.AppUiHelper.getDrawable
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.network.model.Channel
import com.valderen.mobiletrader.network.model.Payments
import com.valderen.mobiletrader.network.result.ChannelResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import kotlinx.android.synthetic.main.fragment_acc_sub.*

@SuppressLint("SetTextI18n")
class BuyCryptoChannelFragment(
    private var coinName: String,
    private var currency: String,
    private var amount: String,
    private var bank: String,
    private var network: String,
    var payments: Payments?,

    ) : BackNavFragment() {

    // Created on first access in onViewCreated and kept for the fragment instance, so a recreated
    // view reuses the same adapter.
    private val channelAdapter by lazy { ChannelAdapter() }

    override fun createContentView(): View {
        return View.inflate(activity, R.layout.fragment_acc_sub, null)
    }

    override fun onViewCreated(view: View, outSate: Bundle?) {
        super.onViewCreated(view, outSate)

        setTitle(R.string.buy_chose_channel.getText())

        recyclerView = acc_sub_recycler_view
        recyclerView!!.adapter = channelAdapter

        recyclerView!!.background =
            R.drawable.shape_corner_round_white.getDrawable()

        with(storeViewStub) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // One value, 12 dp converted to pixels, is applied to all four sides of the recycler view.
        val margin = 12.dpToPx()
        (recyclerView!!
            .layoutParams as ViewGroup.MarginLayoutParams).setMargins(
            margin,
            margin, margin, margin
        )

        requestChannels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Reused across responses and cleared before each fill, so a second response replaces the
    // items rather than appending to them.
    private val adapterItems = ArrayList<AdapterItem<*>>()

    private fun requestChannels() {
        showLoadingDialog()
        // With payments null, an empty acceptor string is sent.
        ChannelResult.getResponse(
            coinName,
            currency,
            amount,
            bank,
            network,
            payments?.acceptor ?: "",
            object : MexCallBack {
                override fun onFailure(e: Exception) {
                    // The error is shown only while the fragment is attached.
                    if (!isFragmentDetached()) {
                        showError()
                    }
                }

                override fun onResponse(response: Response) {
                    // When handleResponse reports the response unusable, the error is shown and
                    // nothing else runs.
                    if (!response.handleResponse(isFragmentDetached())) {
                        showError()
                        return
                    }
                    // Any other Response subtype is ignored without showing an error.
                    if (response !is ChannelResult) return
                    updateChannels(response.data)
                }
            })
    }

    private fun updateChannels(items: List<Channel>?) {
        // A null or empty list clears the adapter so no channels from an earlier response stay
        // visible.
        if (items.isNullOrEmpty()) {
            channelAdapter.clearItems()
            channelAdapter.notifyDataSetChanged()
            showError()
            return
        }

        adapterItems.clear()
        for (item in items) {
            val adaptItem = ChannelAdapter.ChannelItem()
            // Overwrites each Channel's acceptor with the one from payments, which becomes null
            // when payments is null; processing time and amount limits are copied only when
            // payments exists.
            item.acceptor = payments?.acceptor
            payments?.let {
                item.processingTime = it.processingTime
                item.minAmount = it.minAmount
                item.maxAmount = it.maxAmount
            }

            adaptItem.setItem(item)
            adapterItems.add(adaptItem)
        }
        channelAdapter.setItems(adapterItems)
        channelAdapter.notifyDataSetChanged()
    }
}
