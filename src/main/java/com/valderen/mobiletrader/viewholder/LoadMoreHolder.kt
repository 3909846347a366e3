package com.valderen.mobiletrader.viewholder

import android.view.View
import com.valderen.mobiletrader.adapter.BaseHolder

/**
 * The "loading more" row at the end of a paged list; its item carries no data.
 */
class LoadMoreHolder(itemView: View) : BaseHolder<Any?>(itemView) {

    override fun initViews() {}

    override fun bindData(data: Any?, position: Int) {}
}
