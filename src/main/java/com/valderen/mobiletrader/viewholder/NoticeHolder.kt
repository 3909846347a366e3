/*
 * Fills an announcement row and decides on each bind whether a tap does anything. Only a non-empty
 * url gets a listener, which opens that url in a web view titled with the announcement string.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.network.result.NoticeResult
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * One announcement: its text and time. A notice with a url opens that page when tapped.
 */
class NoticeHolder(itemView: View) : BaseHolder<NoticeResult.Notices>(itemView) {
    private lateinit var contentView: TextView
    private lateinit var timeView: TextView

    override fun initViews() {
        contentView = findViewById(R.id.item_notice_content)
        timeView = findViewById(R.id.item_notice_time)
    }

    override fun bindData(data: NoticeResult.Notices, position: Int) {
        // A null notice becomes an empty string.
        contentView.text = data.notice ?: ""
        timeView.text = formatShortTime(data.createTime)
        // A local val keeps the smart cast from the null check valid inside the lambda below.
        val url = data.url
        if (url.isNullOrEmpty()) {
            // The listener is cleared because a reused row could otherwise still open the url of a
            // notice bound before.
            itemView.setOnClickListener(null)
        } else {
            itemView.setOnClickListener {
                FragmentNavigator.showWebView(url, AppUiHelper.getText(R.string.announcement))
            }
        }
    }
}
