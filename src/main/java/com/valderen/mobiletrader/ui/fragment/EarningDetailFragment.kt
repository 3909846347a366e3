/*
 * Lists the earning detail records for one key. setupHeader sets the title and header from the key
 * before loadData shows the loading indicator and requests EarningDetailResult for that key. Key
 * "RT" gets the account header and the referral-detail title. Keys that pass isUsd hide the header
 * layout, and other keys show a tip formatted with the key. Records become EarningUsdItem when the
 * key is exactly "USD" and EarningDetailItem otherwise. A failed request or empty data shows the
 * empty view.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.EarningDetailAdapter
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.AppUiHelper.isUsd
import com.valderen.mobiletrader.common.AppUiHelper.getText as localizedString
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.AppUiHelper.showLoading
import com.valderen.mobiletrader.network.model.EarningDetail
import com.valderen.mobiletrader.network.result.EarningDetailResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration

class EarningDetailFragment(val key: String) : BackNavFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter and the divider decoration are attached before setupHeader and loadData run,
        // so the response has a list ready to fill.
        val referralList = requireView().findViewById<MexRecyclerView>(ViewIds.referralList)
        referralList.adapter = earningAdapter
        referralList.addItemDecoration(SimpleDividerDecoration())
        setupHeader()
        loadData()
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_referral_list, null)
    }

    /**
     * showDetails appends to this list and then assigns it to the adapter, so the fragment and the
     * adapter hold the same list object.
     */
    private val items = arrayListOf<AdapterItem<*>>()
    private val earningAdapter by lazy {
        EarningDetailAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadData() {
        showLoading()
        loadEarningDetails()
    }

    private fun loadEarningDetails() {
        EarningDetailResult.getResponse(key, object : MexCallBack {
            override fun onResponse(response: Response) {
                // When handleResponse rejects the response, the method returns without showing the
                // empty view, unlike onFailure.
                if (!handleResponse(response, responseContext())) return
                val r = response as? EarningDetailResult ?: return
                showDetails(r.data)
            }

            override fun onFailure(e: Exception) {
                showEmptyView()
            }
        })
    }

    private fun setupHeader() {
        // This compares the whole key with "RT", so only that exact value gets the account header.
        if (key == "RT") {
            requireView().findViewById<TextView>(ViewIds.accountTitle).text = localizedString(R.string.account)
            setTitle(localizedString(R.string.referral_detail))
        } else {
            // The header is hidden when isUsd(key) is true. showDetails checks for "USD" with a
            // separate exact comparison.
            if (isUsd(key)) {
                requireView().findViewById<LinearLayout>(ViewIds.referralHeaderLayout).hide()
            } else {
                // The tip string is used as a format pattern, and the key is its argument. For
                // example, a pattern with one %s and key "BTC" puts "BTC" where the %s was.
                requireView().findViewById<TextView>(ViewIds.referralTip).text = "${localizedString(
                    R.string.referral_other_tip
                )}".format(key)
            }
            setTitle(localizedString(R.string.details))
        }

    }

    private fun showDetails(ees: List<EarningDetail>?) {
        // On null or empty data the method returns before referralLayout or the tip is shown, so
        // only the empty view is visible.
        if (ees.isNullOrEmpty()) {
            showEmptyView()
            return
        }

        requireView().findViewById<LinearLayout>(ViewIds.referralLayout).show()
        // The tip is shown for every key except "RT", including a key whose header layout was
        // hidden in setupHeader.
        if (key != "RT") {
            requireView().findViewById<TextView>(ViewIds.referralTip).show()
        }

        for (ee in ees) {
            if (key == "USD") {
                val item = EarningDetailAdapter.EarningUsdItem()
                item.item = ee
                items.add(item)
            } else {
                val item = EarningDetailAdapter.EarningDetailItem()
                // The key is written onto each record before it is wrapped, so the
                // EarningDetailItem rows carry the key they were loaded for.
                ee.key = key
                item.item = ee
                items.add(item)
            }
        }
        earningAdapter.items = items
        // The whole list is redrawn, because items may hold rows from earlier calls as well as the
        // new ones.
        earningAdapter.notifyDataSetChanged()
    }
}
