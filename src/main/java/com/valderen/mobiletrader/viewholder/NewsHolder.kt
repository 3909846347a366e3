/*
 * Fills one news row. The source and the publish age share one text view. The picture loads
 * center-cropped, with icon_default passed as the placeholder. Taps go to a NewsClickListener from
 * AssetDetailFragment, which is built for this item.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.network.model.News
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.util.AppUtils

/**
 * One news item, as the asset page shows it: source and age, title and picture; a tap opens it.
 */
class NewsHolder(itemView: View) : BaseHolder<News>(itemView) {
    private lateinit var sourceView: TextView
    private lateinit var titleView: TextView
    private lateinit var imageView: ImageView

    override fun initViews() {
        sourceView = findViewById(R.id.item_news_source)
        titleView = findViewById(R.id.item_news_title)
        imageView = findViewById(R.id.item_news_img)
    }

    override fun bindData(data: News, position: Int) {
        // Source and age are joined by one space. For example, source "Wire" becomes "Wire "
        // followed by what formatPublishTime returns for dateTs.
        sourceView.text = data.source + " " + AppUtils.formatPublishTime(data.dateTs)
        titleView.text = data.title
        imageView.loadImageUrl(data.picture, centerCrop = true, placeholder = R.drawable.icon_default)
        // A new listener object is made on each bind and replaces the old one, so it always refers
        // to this item.
        itemView.setOnClickListener(AssetDetailFragment.NewsClickListener(data))
    }
}
