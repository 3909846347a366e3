/*
 * Shows the user's mining log, which is a total amount and a list of records fetched from
 * MiningResult. onViewCreated sets up the title bar, attaches the lazily created MiningAdapter to
 * the base class's recyclerView, and then calls loadMiningLog. The response callback fills the
 * total label and replaces the adapter's items. The help icon set here is handled by onMenuClick,
 * which opens a help page in a web view.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.MiningAdapter
import com.valderen.mobiletrader.common.formatStripped as formatAmount
import com.valderen.mobiletrader.common.AppUiHelper.getHelpUrl
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.getText as localizedString
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.AppUiHelper.showLoading
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.MiningResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration
import com.valderen.mobiletrader.util.FragmentNavigator

/** 挖矿记录页面 */
class MiningLogFragment : BackNavFragment() {

    /**
     * Created on first access, so the recyclerView setup in onViewCreated and the response
     * callback work on the same instance.
     */
    private val adapterLazy by lazy { MiningAdapter() }
    private val adapter: MiningAdapter get() = adapterLazy

    override fun createContentView() = View.inflate(mainActivity, R.layout.fragment_mining_log, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTopMargin(40)
        setTitle(localizedString(R.string.mining_log))
        setMenuIcon(R.drawable.icon_reward_help)
        recyclerView = requireView().findViewById<MexRecyclerView>(R.id.mexRecyclerView)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(SimpleDividerDecoration())
        loadMiningLog()
    }

    override fun onMenuClick() {
        FragmentNavigator.showWebView(
            "${getHelpUrl()}/sections/360009018231-Origin-D",
            localizedString(R.string.help)
        )
    }

    private fun loadMiningLog() {
        showLoading()
        MiningResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                // handleResponse is told whether the page is hidden, and a false result stops
                // every UI update for this response. A response of any other type is ignored in
                // the same way.
                if (!handleResponse(response, !isPageVisible)) return
                if (response !is MiningResult) return

                val detail = response.data
                // A null data block shows "--" instead of a number; otherwise total goes through
                // formatStripped with 8 and false.
                requireView().findViewById<TextView>(R.id.miningTotalTV).text =
                    detail?.let { formatAmount(it.total, 8, false) } ?: "--"

                val items = ArrayList<AdapterItem<MiningResult.ODRecord>>()
                // A null record list leaves items empty, which sends the code down the empty-state
                // branch below.
                detail?.record?.forEach {
                    val item: AdapterItem<MiningResult.ODRecord> = MiningAdapter.MiningItem()
                    item.item = it
                    items.add(item)
                }

                // The list container is shown in both branches, so the transparent error view
                // appears inside it when there are no records. The header and divider appear only
                // when there are real rows.
                requireView().findViewById<RelativeLayout>(R.id.token_rv_layout).show()
                if (items.isEmpty()) showError(transparent = true)
                else {
                    requireView().findViewById<LinearLayout>(R.id.token_header).show()
                    requireView().findViewById<View>(R.id.token_divider).show()

                    // setItems replaces the whole list, and notifyDataSetChanged redraws every row
                    // because no finer change is reported.
                    adapter.setItems(items)
                    adapter.notifyDataSetChanged()
                }
            }

            // A failure shows network_error in the error view.
            override fun onFailure(e: Exception) {
                showError(localizedString(R.string.network_error))
            }
        })
    }

}
