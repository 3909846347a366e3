package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * The footer of the watchlist: its text (e.g. "add asset") leads to the asset search.
 */
class ShowMoreHolder(itemView: View) : BaseHolder<Any?>(itemView) {
    private lateinit var textView: TextView

    override fun initViews() {
        textView = findViewById(R.id.item_show_more_text)
    }

    override fun bindData(data: Any?, position: Int) {
        if (data is String) textView.text = data
        itemView.setOnClickListener { FragmentNavigator.showSearch() }
    }
}
