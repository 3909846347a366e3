package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import kotlin.math.pow

/**
 * A quoted asset in a market or watchlist: name, full name, price and the day's change; a tap
 * opens its detail page.
 */
class WatchListHolder(itemView: View) : BaseHolder<Asset>(itemView) {
    private lateinit var nameView: TextView
    private lateinit var descView: TextView
    private lateinit var iconView: ImageView
    private lateinit var priceView: TextView
    private lateinit var changeView: RTextView

    override fun initViews() {
        nameView = findViewById(R.id.item_watch_list_name)
        descView = findViewById(R.id.item_watch_list_desc)
        iconView = findViewById(R.id.item_watch_list_icon)
        priceView = findViewById(R.id.item_watch_list_value)
        changeView = findViewById(R.id.item_watch_list_up_down)
    }

    override fun bindData(data: Asset, position: Int) {
        nameView.text = data.name
        descView.text = data.fname
        if (data.path.isEmpty()) {
            iconView.hide()
        } else {
            iconView.show()
            iconView.loadImageUrl(data.path)
        }
        // No price yet (bid 0) shows a dash instead of a zero quote. Finance bids are integers
        // scaled by 10^dgts (crypto has dgts 0).
        val symbol = AppUiHelper.getCurrencySymbol(data.base, data.settle?.currency, data.asn)
        priceView.text = if (data.bid > 0f) formatWithSymbol(data.bid / 10f.pow(data.dgts), data.scale, symbol) else "--"
        changeView.text = formatPercent(data.chpg)
        changeView.setTextColor(AppUiHelper.getColorByDirection(data.chpg >= 0f))
        changeView.setTrendIcon(AppUiHelper.getTrendIcon(data.chpg >= 0f))
        itemView.setOnClickListener(AssetDetailFragment.AssetClickListener(data))
    }
}
