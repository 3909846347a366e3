/*
 * Shows the user's stakes as a paged list with pull-to-refresh and load-more, using the page
 * counter and list helpers of BackNavFragment. Each load calls requestStakingData with the current
 * pageNumber, and resetPage and nextPage go through the base class before requesting again.
 * updateStakingList rebuilds the shared items list on page 1, or on later pages removes the
 * load-more footer and appends to the list. A page of fewer than ten entries turns load-more off.
 * onLoadError shows the error view on page 1 and otherwise just drops the footer.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.StakeAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.model.Staking
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.StakeMineResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.MexRefreshLayout

class StakeMineFragment : BackNavFragment() {

    /**
     * Single backing list handed to the adapter on every update: page 1 clears it, and later pages
     * append to it.
     */
    private val items = ArrayList<AdapterItem<*>>()

    private val adapter by lazy { StakeAdapter() }

    private fun requestStakingData() {
        StakeMineResult.getResponse(pageNumber, "", object : MexCallBack {
            override fun onFailure(e: Exception) {
                onLoadError()
            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isDetached)) return
                if (response !is StakeMineResult) return
                updateStakingList(response.data)
            }
        })
    }

    private fun updateStakingList(list: List<Staking?>?) {
        // Page 1 starts over. Later pages first remove the load-more footer that was added after
        // the previous page.
        if (pageNumber == 1) {
            items.clear()
        } else {
            AppUiHelper.removeLoadMore(items)
        }

        if (list == null || list.isEmpty()) {
            if (pageNumber == 1) {
                adapter.items = items
                adapter.notifyDataSetChanged()
                showError()
            } else {
                adapter.items = items
                // With the footer removed, items.size equals the footer's former index: after ten
                // rows the footer sat at index 10, and size is now 10.
                adapter.notifyItemRemoved(items.size)
                recyclerView?.setLoadMoreEnable(false)
            }
            return
        }
        hideError()

        for (item in list) {
            val adapterItem: AdapterItem<Staking> = StakeAdapter.StakingItem()
            adapterItem.setItem(item)
            items.add(adapterItem)
        }

        // A page shorter than 10 entries means there is nothing more to load
        if (list.size < 10) {
            recyclerView?.setLoadMoreEnable(false)
        } else {
            // A full page of ten entries may have more after it, so the footer is appended and
            // load-more stays on. For example, pages of 10 and then 4 entries give 14 rows with
            // load-more off.
            recyclerView?.setLoadMoreEnable(true)

            AppUiHelper.addLoadMore(items)
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    override fun onLoadError() {
        // Nothing is touched once the fragment is detached, and the base class's onLoadError is
        // skipped as well.
        if (isDetached()) return

        if (pageNumber == 1) {
            showError()
        } else {
            // On a later page only the footer is removed, keeping the rows already loaded.
            AppUiHelper.removeLoadMore(items)
            adapter.notifyDataSetChanged()
        }
        super.onLoadError()
    }

    override fun createContentView(): View {
        val contentView = View.inflate(mainActivity, R.layout.fragment_refresh_list, null)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.my_staking))

        refreshLayout = requireView().findViewById<MexRefreshLayout>(ViewIds.refresh_layout)
        recyclerView = requireView().findViewById<MexRecyclerView>(ViewIds.refresh_list)
        recyclerView?.adapter = adapter

        (refreshLayout?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = AppUiHelper.dpToPxInt(12)
        enableLoadAndRefresh(true, true)
        AppUiHelper.showLoading()
        requestStakingData()
    }

    override fun nextPage() {
        // The base class's nextPage runs before the request, which then reads pageNumber as the
        // base class leaves it.
        super.nextPage()
        requestStakingData()
    }

    override fun resetPage() {
        // As with nextPage, the base class resets first, so the request reads the page number
        // after that reset.
        super.resetPage()
        requestStakingData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
