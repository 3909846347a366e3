/*
 * Shows a saved address row and sends both of its taps through one OnItemClickListener. bindData
 * tags the row "choose" and the delete button "del", so a single onItemClick can tell the two
 * apart by the clicked view. It uses the position to find the address.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.CoinAddress

/**
 * A saved withdraw address: note, address, network and tag. Tapping the row reports "choose",
 * the delete button "del", each with the row's position.
 */
class CoinAddressHolder(itemView: View, private val listener: OnItemClickListener) :
    BaseHolder<CoinAddress>(itemView) {
    private lateinit var noteView: TextView
    private lateinit var addressView: TextView
    private lateinit var chainView: TextView
    private lateinit var tagView: TextView
    private lateinit var deleteView: View

    override fun initViews() {
        noteView = findViewById(R.id.item_coin_addr_note)
        addressView = findViewById(R.id.item_coin_addr_address)
        chainView = findViewById(R.id.item_coin_addr_chain)
        tagView = findViewById(R.id.item_coin_addr_tag)
        deleteView = findViewById(R.id.item_coin_addr_del)
    }

    override fun bindData(data: CoinAddress, position: Int) {
        noteView.text = data.remark
        addressView.text = data.address
        chainView.text = data.chainType
        tagView.text = data.addressExt
        // The tag line takes no space when addressExt is empty. The visibility is set on each bind
        // so that a reused row does not keep the previous address's state.
        tagView.visibility = if (data.addressExt.isEmpty()) View.GONE else View.VISIBLE
        itemView.tag = "choose"
        deleteView.tag = "del"
        // Both lambdas capture the position passed to this bind.
        itemView.setOnClickListener { listener.onItemClick(it, position) }
        deleteView.setOnClickListener { listener.onItemClick(it, position) }
    }
}
