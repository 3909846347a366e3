/*
 * Shows a list of staking groups loaded from the server, with a back button and a button that
 * opens the user's own stakes. onViewCreated applies the top margin and attaches the lazily
 * created adapter and the click handlers. It then calls loadStakeData, which shows the loading
 * indicator and requests StakeResult. The callback passes the response through
 * AppUiHelper.handleResponse with the detached state, drops groups that have no items and replaces
 * the adapter's list in one step.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.StakeAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.StakeResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.util.FragmentNavigator

class StakeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created once per fragment instance and reattached to the new list view each time the view is
     * recreated.
     */
    private val adapter by lazy { StakeAdapter() }

    public override fun createView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_stake, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topContainer = requireView().findViewById<FrameLayout>(ViewIds.stake_top)
        applyTopMargin(topContainer)

        recyclerView = requireView().findViewById<MexRecyclerView>(ViewIds.stake_list)
        recyclerView?.adapter = adapter

        val viewInformation = requireView().findViewById<ImageView>(ViewIds.stake_back)
        viewInformation.setOnClick(this)

        val myStake = requireView().findViewById<ImageView>(ViewIds.stake_my)
        myStake.setOnClick(this)

        loadStakeData()
    }

    override fun onClick(view: View?) {
        val tag = StakeFragment::class.java.simpleName
        if (AppUiHelper.isFastClick(tag)) return
        // Compares the tapped view by identity with the views looked up by id, so only these two
        // image views trigger anything.
        if (view == requireView().findViewById<ImageView>(ViewIds.stake_back)) {
            requestPage()
        } else if (view == requireView().findViewById<ImageView>(ViewIds.stake_my)) {
            FragmentNavigator.instance.showStakeMine()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadStakeData() {
        AppUiHelper.showLoading()
        StakeResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                // Stops when handleResponse rejects the response for this detached state, before
                // any adapter work.
                if (!AppUiHelper.handleResponse(response, isDetached)) return
                if (response !is StakeResult) return

                val data = response.data
                // A null or empty result returns early, leaving whatever the adapter already
                // showed.
                if (data == null || data.isEmpty()) return

                val dataList = ArrayList<AdapterItem<StakeResult.StakeResults>>()
                val results = response.data
                if (results != null) {
                    for (item in results) {
                        val items = item.items
                        // Groups whose items are null or empty are left out: from three groups
                        // where one is empty, two rows are shown.
                        if (items == null || items.isEmpty()) {
                            continue
                        }
                        val adapterItem: AdapterItem<StakeResult.StakeResults> = StakeAdapter.StakeItem()
                        adapterItem.setItem(item)
                        dataList.add(adapterItem)
                    }
                }

                // The new list replaces the old one entirely, so repeated loads don't accumulate
                // rows.
                adapter.items = dataList
                adapter.notifyDataSetChanged()
            }

            // A failure only shows a toast; the list already shown is left as it is.
            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.network_error)
            }
        })
    }
}
