/*
 * Shows a contest round's leaderboard in a paged list, plus the current user's own rank, email and
 * net value in a header. Both requests run on view creation and take the contest id given to the
 * constructor. loadRanks reads the base class's pageNumber, and renderRanks builds the shared
 * items list. Page 1 replaces the list; later pages append to it, with a load-more footer kept at
 * the end. nextPage and resetPage reload only the leaderboard, not the user's own rank.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.RankAdapter
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDollarString as formatNetValue
import com.valderen.mobiletrader.network.model.Rank
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.RankResult
import com.valderen.mobiletrader.network.result.RankSelfResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.SimpleDividerDecoration
import com.github.fujianlian.klinechart.utils.DateUtil

/**
 * The id goes to both rank requests; round is only used as the title.
 */
class ContestRankFragment(private var id: String, private var round: String) :
    BackNavFragment() {

    /**
     * Adapter rows across all loaded pages, plus at most one load-more footer at the end.
     */
    private val items = ArrayList<AdapterItem<*>>()

    private val adapter: RankAdapter by lazy { RankAdapter() }
    private fun getRankAdapter(): RankAdapter = adapter

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_contest_rank, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(round)

        // The email from the session is shown first and is replaced if the self-rank response
        // carries a non-empty email.
        val name = AppSession.instance.user.ema_xx_il
        if (!name.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.rankEmail).text =
                AppSession.instance.user.ema_xx_il
        }

        setRecyclerView(requireView().findViewById<MexRecyclerView>(ViewIds.rankList))
        recyclerView?.adapter = getRankAdapter()
        recyclerView?.addItemDecoration(
            SimpleDividerDecoration()
        )
        enableLoadAndRefresh(true, false)
        refreshData()
    }

    private fun refreshData() {
        loadRanks()
        loadSelfRank()
    }

    private fun loadRanks() {
        // pageNumber decides in renderRanks whether the response replaces the list or is appended
        // to it.
        RankResult.getResponse(pageNumber, id, object : MexCallBack {
            override fun onFailure(e: Exception) {
                onLoadError()
            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isViewDestroyed())) return

                if (response is RankResult) {
                    val data = response.data
                    if (data != null) {
                        // The update time is only written when the page has entries, so an empty
                        // page keeps the earlier time.
                        if (!data.list.isNullOrEmpty()) {
                            requireView().findViewById<TextView>(ViewIds.rankTime).text = String.format(
                                AppUiHelper.getText(R.string.rank_time),
                                DateUtil.standardTimeFormat.format(data.ts)
                            )
                        }
                        renderRanks(data.list)
                    }
                }
            }
        })
    }

    private fun loadSelfRank() {
        AppUiHelper.showLoadingDialog()
        RankSelfResult.getResponse(id, object : MexCallBack {
            override fun onFailure(e: Exception) {
            }

            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isViewDestroyed())) return
                if (response is RankSelfResult) {
                    val data = response.data
                    if (data != null) {
                        val rank = data.rank
                        // A rank of zero or less leaves the position text unchanged; rank 7 shows
                        // as "07" and rank 12 as "12".
                        if (rank > 0) {
                            // Single-digit ranks are shown with a leading zero
                            requireView().findViewById<TextView>(ViewIds.rankPosition).text =
                                if (rank < 10) "0" + rank else rank.toString()
                        }

                        if (data.email.isNotEmpty()) {
                            requireView().findViewById<TextView>(ViewIds.rankEmail).text = data.email
                        }

                        if (data.netVal.isNotEmpty()) {
                            requireView().findViewById<TextView>(ViewIds.rankNetValue).text =
                                formatNetValue(data.netVal)
                        }
                    }
                }
            }
        })
    }

    private fun renderRanks(list: List<Rank>?) {
        // Page 1 starts the list from scratch; later pages first drop the footer so new rows go
        // after the last real entry.
        if (pageNumber == 1) {
            items.clear()
        } else {
            AppUiHelper.removeLoadMore(items)
        }

        if (list.isNullOrEmpty()) {
            if (pageNumber == 1) {
                getRankAdapter().setItems(items)
                getRankAdapter().notifyDataSetChanged()
                showError(AppUiHelper.getText(R.string.no_record))
            } else {
                // After the footer has been removed, its old index equals items.size: with 40 rows
                // and a footer (41 items), the footer sat at index 40.
                getRankAdapter().notifyItemRemoved(items.size)
                recyclerView?.setLoadMoreEnable(false)
            }
            return
        }

        hideError()

        list.forEach {
            val item = RankAdapter.RankItem()
            item.setItem(it)
            items.add(item)
        }

        // Fewer than 20 entries means there is nothing more to load
        if (list.size < 20) {
            recyclerView?.setLoadMoreEnable(false)
        } else {
            recyclerView?.setLoadMoreEnable(true)
            AppUiHelper.addLoadMore(items)
        }

        getRankAdapter().setItems(items)
        getRankAdapter().notifyDataSetChanged()
    }

    override fun onLoadError() {
        // The callback can arrive after the view is gone, so nothing is touched then.
        if (isViewDestroyed()) {
            return
        }
        if (pageNumber == 1) {
            showError(AppUiHelper.getText(R.string.no_record))
        } else {
            // On a later page the rows already loaded stay, and only the footer is removed.
            AppUiHelper.removeLoadMore(items)
        }
        super.onLoadError()
    }

    override fun nextPage() {
        // loadRanks reads pageNumber, so it runs after super.nextPage().
        super.nextPage()
        loadRanks()
    }

    override fun resetPage() {
        super.resetPage()
        // Only the leaderboard is reloaded here; the self-rank header keeps its values.
        recyclerView?.scrollToPosition(0)
        loadRanks()
    }
}
