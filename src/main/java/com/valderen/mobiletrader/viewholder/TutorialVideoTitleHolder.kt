/*
 * Shows a plain string as a section header in the tutorial video list.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder

class TutorialVideoTitleHolder(itemView: View) : BaseHolder<String>(itemView) {
    private lateinit var titleView: TextView
    override fun initViews() {
        titleView = findViewById(R.id.item_header_title)
    }

    override fun bindData(entity: String, position: Int) {
        titleView.text = entity
    }
}
