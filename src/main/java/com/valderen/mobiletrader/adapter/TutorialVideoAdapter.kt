/*
 * Mixes section titles with video rows: TutorialTitleItem carries a String and reports 1001, while
 * TutorialVideoItem carries Videos and reports 1000.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.Videos
import com.valderen.mobiletrader.viewholder.TutorialVideoHolder
import com.valderen.mobiletrader.viewholder.TutorialVideoTitleHolder

class TutorialVideoAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // Only 1001 becomes a title header; 1000 and every other number inflate a video row.
        return if (viewType == 1001)
            TutorialVideoTitleHolder(inflater.inflate(R.layout.item_header_title, parent, false))
        else
            TutorialVideoHolder(inflater.inflate(R.layout.item_video, parent, false))
    }

    /**
     * Returns the number directly instead of storing it in a private field as most items do.
     */
    class TutorialVideoItem : AdapterItem<Videos>() {
        override fun getViewType() = 1000

        companion object
    }

    class TutorialTitleItem : AdapterItem<String>() {
        override fun getViewType() = 1001

        companion object
    }
}
