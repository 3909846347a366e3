/*
 * Shows a refreshable list of news for the article id given to the constructor. onViewCreated
 * starts loadNews first, then sets the title, binds the base class's refreshLayout and
 * recyclerView, and attaches the lazily created NewsAdapter. The response callback touches only
 * the adapter and the error view, so it does not depend on the view setup that follows the
 * request.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.NewsAdapter
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.getText as localizedString
import com.valderen.mobiletrader.common.AppUiHelper.showLoading
import com.valderen.mobiletrader.network.model.News
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.NewsResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.MexRefreshLayout

/** 新闻列表页面 */
class NewsListFragment(aid: String) : BackNavFragment() {

    /**
     * Passed unchanged as the id argument of NewsResult.getResponse.
     */
    private val articleId = aid
    private val adapterLazy by lazy { NewsAdapter() }
    private val adapter: NewsAdapter get() = adapterLazy

    override fun createContentView() = View.inflate(mainActivity, R.layout.fragment_refresh_list, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadNews()

        setTitle(localizedString(R.string.news))
        refreshLayout = requireView().findViewById<MexRefreshLayout>(R.id.mryNewsList)
        recyclerView = requireView().findViewById<MexRecyclerView>(R.id.mcrNewsList)
        (refreshLayout?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = dpToPxInt(12)
        recyclerView?.adapter = adapter
    }

    private fun loadNews() {
        showLoading()
        NewsResult.getResponse(articleId, object : MexCallBack {
            override fun onResponse(response: Response) {
                if (!handleResponse(response, !isPageVisible)) return
                if (response !is NewsResult) return

                // Null or empty data shows the default error view and keeps the adapter's previous
                // items.
                if (response.data.isNullOrEmpty()) {
                    showError()
                    return
                }

                // Clears any error view left by an earlier empty or failed load before the new
                // rows are shown.
                hideError()
                val items = ArrayList<AdapterItem<News>>()
                // The non-null assertion holds because the check above already returned when data
                // was null.
                response.data!!.forEach {
                    val item: AdapterItem<News> = NewsAdapter.NewsItem()
                    item.item = it
                    items.add(item)
                }
                // The new items replace the old list completely, and every row is redrawn.
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
            }

            // Failures show the network-error message in the error view.
            override fun onFailure(e: Exception) {
                showError(localizedString(R.string.network_error))
            }
        })
    }
}
