/*
 * Shows the details of one pending contract order passed in through the constructor. The header
 * fields are filled at once from that order, and then the order's detail rows are requested from
 * the network and placed in a recycler list. bindDetail attaches the shared adapter to the list,
 * and showDetailRows later fills that same adapter, so bindDetail has to run first. The list and
 * its caption are made visible only when at least one row comes back.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.CtrDetailAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.endsWithIgnoreCase
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.startsWithIgnoreCase
import com.valderen.mobiletrader.network.model.ContractPending
import com.valderen.mobiletrader.network.result.CtrDetailResult
import com.valderen.mobiletrader.network.result.CtrDetailResult.CtrDetail
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView

/**
 *
 * 订单详情
 */
@SuppressLint("SetTextI18n")
class CtrDetailFragment(private val detail: ContractPending) : BackNavFragment() {

    /**
     * Created on first use in bindDetail, where it is attached to the list. showDetailRows refills
     * this same instance, so the list never needs re-attaching.
     */
    private val adapter by lazy { CtrDetailAdapter() }

    override fun createContentView(): View {
        return View.inflate(activity, R.layout.fragment_ctr_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTopMargin(40)
        setTitle(AppUiHelper.getText(R.string.details))
        // Order matters: bindDetail attaches the adapter before the request starts, so rows that
        // arrive later land in a list that already has its adapter.
        bindDetail()
        loadDetails()
    }

    /**
     * 交易单元数据
     */
    private fun loadDetails() {
        AppUiHelper.showLoading()
        // The second argument is the same isOpenOrCloseSide flag that picks the layout branch in
        // bindDetail, so the request and the header use one classification of the side.
        CtrDetailResult.getResponse(detail.orderId, AppUiHelper.isOpenOrCloseSide(detail.side), object : MexCallBack {
            override fun onResponse(response: Response) {
                // Rows are shown only when handleResponse accepts the response and it is a
                // CtrDetailResult. In any other case the list stays as it was laid out.
                if (AppUiHelper.handleResponse(response, responseHost())) {
                    if (response !is CtrDetailResult) return
                    showDetailRows(response.data)
                }
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.network_error)
            }

        })
    }

    private fun bindDetail() {
        requireView().findViewById<TextView>(ViewIds.ctrDetailSymbol).text = detail.symbolName
        requireView().findViewById<TextView>(ViewIds.ctrDetailPrice).text =
            "${detail.price} ${AppUiHelper.getQuoteToken(detail.symbolId, detail.quoteTokenId)}"
        val tempOriginalTokenString: String
        val tempTargetTokenString: String
        // Two layouts share the same views. The first branch shows a position label with leverage,
        // and the else branch shows order type plus buy/sell text and the executed amount row.
        // Each branch also sets the suffixes appended to the two quantity fields below.
        if (AppUiHelper.isOpenOrCloseSide(detail.side)) {
            requireView().findViewById<TextView>(ViewIds.ctrDetailType).text =
                AppUiHelper.getPositionLabel(detail.side, detail.leverage)
            requireView().findViewById<TextView>(ViewIds.ctrDetailType)
                .setTextColor(AppUiHelper.getSideColor(detail.side, true))
            // Both quantities get the same suffix here.
            tempOriginalTokenString = " ${AppUiHelper.getContinueText()}"
            tempTargetTokenString = tempOriginalTokenString
        } else {
            requireView().findViewById<TextView>(ViewIds.ctrDetailType).text = AppUiHelper.localizeOrderType(detail.type)
            requireView().findViewById<TextView>(ViewIds.ctrDetailType).append(" ")
            requireView().findViewById<TextView>(ViewIds.ctrDetailType).append(AppUiHelper.getCryptoSideText(detail.side))
            requireView().findViewById<TextView>(ViewIds.ctrDetailType).setTextColor(AppUiHelper.getSideColor(detail.side))
            (requireView().findViewById<TextView>(ViewIds.ctrDetailAmount).parent as ViewGroup).show()
            requireView().findViewById<TextView>(ViewIds.ctrDetailAmount).text =
                "${detail.executedAmount} ${detail.quoteTokenId}"
            // The suffix comes from the quote token only when the type ends with "market" and the
            // side ends with "buy". For example, type "MARKET" and side "BUY" give the
            // quoteTokenId, while "LIMIT" with "BUY" gives the baseTokenId. The executed quantity
            // always uses baseTokenName.
            tempOriginalTokenString =
                " ${if (detail.type.endsWithIgnoreCase("market") && detail.side.endsWithIgnoreCase("buy")) detail.quoteTokenId else detail.baseTokenId}"
            tempTargetTokenString = " ${detail.baseTokenName}"
            // For types starting with "market", the price text set above is replaced by the
            // localized type name.
            if (detail.type.startsWithIgnoreCase("market"))
                requireView().findViewById<TextView>(ViewIds.ctrDetailPrice).text =
                    AppUiHelper.localizeOrderType(detail.type)
        }
        requireView().findViewById<TextView>(ViewIds.ctrDetailStatus).text = AppUiHelper.getOrderStatusText(detail.status)
        requireView().findViewById<TextView>(ViewIds.ctrDetailAvgPrice).text =
            "${detail.avgPrice} ${AppUiHelper.getQuoteToken(detail.symbolId, detail.quoteTokenId)}"
        requireView().findViewById<TextView>(ViewIds.ctrDetailOrigQty).text =
            "${detail.origQty}${tempOriginalTokenString}"
        requireView().findViewById<TextView>(ViewIds.ctrDetailExecutedQty).text =
            "${detail.executedQty}${tempTargetTokenString}"
        requireView().findViewById<TextView>(ViewIds.ctrDetailOrderId).text = detail.orderId
        // Tapping the order id copies it to the clipboard.
        requireView().findViewById<TextView>(ViewIds.ctrDetailOrderId).setOnClickListener {
            AppUiHelper.copyToClipboard(detail.orderId)
        }

        requireView().findViewById<MexRecyclerView>(ViewIds.ctrDetailRv).adapter = adapter
        // Nested scrolling is turned off on the list.
        requireView().findViewById<MexRecyclerView>(ViewIds.ctrDetailRv).setNestedScrollingEnabled(false);
    }

    private fun showDetailRows(data: List<CtrDetail>?) {
        // Null or empty data returns here, so the caption and list keep the visibility set by the
        // layout.
        if (data.isNullOrEmpty()) return
        requireView().findViewById<TextView>(ViewIds.ctrDetailTxt).show()
        requireView().findViewById<MexRecyclerView>(ViewIds.ctrDetailRv).show()
        // Each row is wrapped in a new CtrDetailItem. setItems receives a fresh list, and
        // notifyDataSetChanged redraws the whole list.
        adapter.setItems(ArrayList<AdapterItem<CtrDetail>>().apply {
            data.forEach {
                val item: AdapterItem<CtrDetail> = CtrDetailAdapter.CtrDetailItem()
                item.setItem(it)
                add(item)
            }
        })
        adapter.notifyDataSetChanged()
    }

}
