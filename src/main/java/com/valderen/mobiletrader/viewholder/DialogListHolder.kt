/*
 * Shows one string per row and reports taps to an optional OnItemClickListener with the row's
 * index.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.interfaces.OnItemClickListener

class DialogListHolder(itemView: View, private var listener: OnItemClickListener?) :
    BaseHolder<String>(itemView) {

    private lateinit var itemText: TextView

    override fun initViews() {
        itemText = findViewById(R.id.item_btm_list_txt) as TextView

    }

    override fun bindData(t: String, position: Int) {
        itemText.text = t

        // The index reported is the one given at this bind. With a null listener, the tap does
        // nothing.
        itemView.setOnClickListener {
            listener?.onItemClick(it, position)
        }
    }

}
