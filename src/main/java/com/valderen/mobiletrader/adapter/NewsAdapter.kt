/*
 * Shows news entries with one row kind: every view type inflates item_news and binds it with
 * NewsHolder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.News
import com.valderen.mobiletrader.viewholder.NewsHolder

class NewsAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val view = inflate.inflate(R.layout.item_news, parent, false)
        return NewsHolder(view)
    }


    class NewsItem : AdapterItem<News>() {
        /**
         * Returns 1000 directly, which onCreateViewHolder never compares against.
         */
        override fun getViewType() = 1000

        companion object
    }

}
