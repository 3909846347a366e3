/*
 * Shows the transfer log of one token in one account as a pull-to-refresh list. onViewCreated
 * hands the refresh layout and recycler view to the base class and attaches the adapter and
 * divider. loadLogs then shows the loading dialog and sends the request. The callback either fills
 * the adapter or shows a message in the error view.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.CoinTransHistoryAdapter
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.getText as resString
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog as setLoading
import com.valderen.mobiletrader.network.result.CoinTransferLogResult
import com.valderen.mobiletrader.network.result.CoinTransferLogResult.TransLog
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.MexRefreshLayout
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration

/**
 * Both constructor values are passed unchanged to every log request.
 */
class CoinTransHistoryFragment(private val accountId: String, private val tokenId: String) : BackNavFragment() {
    private val logAdapter by lazy { CoinTransHistoryAdapter() }

    override fun createContentView(): View = View.inflate(mainActivity, R.layout.fragment_refresh_list, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(resString(R.string.transfer_history))
        setRefreshLayout(requireView().findViewById<MexRefreshLayout>(ViewIds.refreshLayout))
        setRecyclerView(requireView().findViewById<MexRecyclerView>(ViewIds.refreshList))
        recyclerView?.adapter = logAdapter
        recyclerView?.addItemDecoration(SimpleDividerDecoration())
        loadLogs()
    }

    private fun loadLogs() {
        setLoading()
        requestLogs()
    }

    private fun requestLogs() {
        CoinTransferLogResult.getResponse(accountId, tokenId, object : MexCallBack {
            override fun onResponse(response: Response) {
                // Stops when handleResponse returns false. A response of any other type is
                // ignored.
                if (!handleResponse(response, hostActivity())) return
                if (response is CoinTransferLogResult) {
                    showLogs(response.data)
                }
            }

            // Failures show the network-error message in the error view.
            override fun onFailure(e: Exception) {
                showError(resString(R.string.network_error))
            }

        })
    }

    private fun showLogs(list: List<TransLog>?) {
        when {
            // A null or empty list shows the no-record message instead of an empty list.
            list.isNullOrEmpty() -> showError(resString(R.string.no_record))
            else -> {
                hideError()
                // The top margin is set only when records are shown.
                setTopMargin(30)
                val items = ArrayList<AdapterItem<TransLog>>()
                val size = list.size
                list.forEach {
                    // Every log gets the total count, so for 5 logs each carries itemCount 5 and
                    // the adapter can read the list size from any item.
                    it.itemCount = size
                    val item = CoinTransHistoryAdapter.CoinTransHistoryItem()
                    item.item = it
                    items.add(item)
                }
                // Replaces all items at once, and notifyDataSetChanged redraws every row.
                logAdapter.items = items
                logAdapter.notifyDataSetChanged()
            }
        }
    }
}
