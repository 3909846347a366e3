/*
 * Shows one text row with an icon drawable and reports row taps to the listener passed in. The tap
 * sends the label view and the drawable resource, not the row position.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.setDrawables
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.SingleTv

class SingleTvHolder(itemView: View, val listener: OnItemClickListener) :
    BaseHolder<SingleTv>(itemView) {
    private lateinit var tvLabel: TextView
    override fun initViews() {
        tvLabel = findViewById(R.id.item_tv)
    }

    override fun bindData(entity: SingleTv, position: Int) {
        tvLabel.text = entity.text
        // Passes the entity's drawable resource in the second of the four drawable slots and 0 in
        // the other three.
        tvLabel.setDrawables(0, entity.drawableRes, 0, 0)
        // The listener is set again on each bind, so a recycled row reports the drawable of the
        // entity it shows now.
        itemView.setOnClickListener {
            listener.onItemClick(tvLabel, entity.drawableRes)
        }
    }
}
