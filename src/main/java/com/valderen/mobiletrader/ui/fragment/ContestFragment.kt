/*
 * Loads the contest list from the server and turns each contest into an adapter row, choosing a
 * sign-up row or a regular row from the server's current time and the contest's sign-up window.
 * The callback stamps each contest with the server time and whether its id appears in the returned
 * sign list, then replaces the adapter contents and redraws them all. A ContestRefreshEvent reruns
 * the same load, and the header offers back navigation and a help web page.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.ContestAdapter
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.ContestRefreshEvent
import com.valderen.mobiletrader.network.model.Contest
import com.valderen.mobiletrader.network.result.ContestResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlinx.android.synthetic.main.fragment_contest.*

class ContestFragment : BaseFragment(), View.OnClickListener {
    private val adapter by lazy { ContestAdapter() }
    // Reused across loads: it is cleared and refilled on every successful response and handed to
    // the adapter as the same list instance.
    private val contestItems = ArrayList<AdapterItem<Contest>>()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_contest, container, false)
    }

    override fun onEvent(paramObject: Any?) {
        // Any ContestRefreshEvent reloads the whole list; other events are ignored.
        if (paramObject is ContestRefreshEvent) loadContests()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopMargin(contest_top)
        setRecyclerView(contest_recycler)
        recyclerView?.adapter = adapter
        contest_back.setOnClick(this)
        contest_mark.setOnClick(this)
        loadContests()
    }

    private fun loadContests() {
        AppUiHelper.showLoadingDialog()
        ContestResult.getResponse(object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!AppUiHelper.handleResponse(response, isPageClosed())) return
                if (response is ContestResult) {
                    val data = response.data
                    // A response without data leaves the current list and adapter untouched.
                    if (data != null) {
                        // Clearing first keeps a refresh from appending duplicates to rows from
                        // the previous load.
                        contestItems.clear()
                        val items = data.activity
                        items?.forEach {
                            // 报名期内未开始的竞赛使用报名条目
                            val item: AdapterItem<Contest> = if (it.active == 0 && it.signStart <= data.cts && data.cts <= it.signEnd) {
                                ContestAdapter.ContestSignUpItem()
                            } else {
                                ContestAdapter.ContestItem()
                            }
                            it.serverTime = data.cts
                            // A missing sign list counts as not signed for every contest.
                            it.hasSigned = data.sign?.contains(it.id) ?: false
                            item.item = it
                            contestItems.add(item)
                        }
                        adapter.items = contestItems
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.network_error)
            }
        })
    }

    override fun onClick(v: View?) {
        // Taps within the fast-click window are ignored for both buttons.
        if (AppUiHelper.isFastClick(this.javaClass.simpleName)) return
        when {
            // 竞赛返回
            v == contest_back -> requestPage()
            // 帮助
            v == contest_mark -> {
                // The help page address is the helper's base URL with a fixed article path
                // appended.
                val helpUrl = AppUiHelper.getHelpUrl() + "/articles/100000000000-Example-Demo-Trading-Competition"
                FragmentNavigator.showWebView(helpUrl, AppUiHelper.getText(R.string.help))
            }
        }
    }
}
