/*
 * Shows the deposit or withdraw history of one token as a list. The isWithdraw flag set in the
 * constructor picks the title and which of the two history requests runs. onViewCreated wires the
 * recycler view before loadData shows a loading dialog and starts the request. Both callbacks
 * funnel into bindFlows, which either shows a no-record message or refills the shared item list
 * and refreshes the adapter. Request failures show a generic network error.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.CoinHistoryAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.*
import com.valderen.mobiletrader.network.model.CoinFlow
import com.valderen.mobiletrader.network.result.AssetInHistoryResult
import com.valderen.mobiletrader.network.result.CoinWithdrawHistoryResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration
import kotlinx.android.synthetic.main.fragment_coin_history.*

class CoinHistoryFragment(
    private val tokenId: String,
    private val isWithdraw: Boolean
) : BackNavFragment() {

    // Reused across binds: cleared and refilled in bindFlows, then handed to the adapter as its
    // item list.
    private val adapterItems = ArrayList<AdapterItem<*>>()
    // Created lazily, on first access in setupRecyclerView.
    private val adapter: CoinHistoryAdapter by lazy { CoinHistoryAdapter() }

    private fun loadDeposits() {
        AssetInHistoryResult.getResponse(tokenId, object : MexCallBack {
            override fun onResponse(response: Response) {
                // Stops when handleResponse rejects the response. The type check then ignores any
                // response that is not the expected result class.
                if (!AppUiHelper.handleResponse(response, getHostContext())) return
                if (response is AssetInHistoryResult) {
                    bindFlows(response.data)
                }
            }

            override fun onFailure(e: Exception) {
                // The exception itself is discarded; the user sees only the generic network error
                // text.
                showError(AppUiHelper.getText(R.string.network_error))
            }
        })
    }

    private fun loadWithdraws() {
        CoinWithdrawHistoryResult.getResponse(tokenId, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, getHostContext())) return
                if (response is CoinWithdrawHistoryResult) {
                    bindFlows(response.data)
                }
            }

            override fun onFailure(e: Exception) {
                showError(AppUiHelper.getText(R.string.network_error))
            }
        })
    }

    private fun loadData() {
        AppUiHelper.showLoadingDialog()
        // The dialog is shown before the request starts, and the branch picks one endpoint per
        // fragment because isWithdraw never changes.
        if (isWithdraw) loadWithdraws() else loadDeposits()
    }

    private fun setupRecyclerView() {
        setRecyclerView(coin_history_recycler)
        // The recycler is read back through the base class getter, which may return null, hence
        // the safe calls.
        getRecyclerView()?.adapter = adapter
        getRecyclerView()?.isNestedScrollingEnabled = false
        getRecyclerView()?.addItemDecoration(SimpleDividerDecoration())
    }

    private fun bindFlows(flows: List<CoinFlow>?) {
        // Null and empty lists are treated the same: both show the no-record message and leave the
        // list hidden.
        if (flows.isNullOrEmpty()) {
            showError(AppUiHelper.getText(R.string.no_record))
            return
        }
        hideError()
        // Margin and list visibility are applied only once data exists, so an empty result never
        // reveals the list layout.
        setTopMargin(40)
        show(coin_history_layout)

        // Clearing first keeps a repeated load from duplicating rows.
        adapterItems.clear()
        flows.forEach { flow ->
            adapterItems.add(CoinHistoryAdapter.CoinHistoryItem().apply { -> setItem(flow) })
        }
        adapter.items = adapterItems
        // A full refresh, since the whole list is replaced on every bind.
        adapter.notifyDataSetChanged()
    }

    override fun createContentView(): View {
        return View.inflate(getMainActivity(), R.layout.fragment_coin_history, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(if (isWithdraw) R.string.withdraw_history else R.string.deposit_history))
        setupRecyclerView()
        // Called after setupRecyclerView so the adapter is attached before bindFlows can run.
        loadData()
    }
}
