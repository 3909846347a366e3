/*
 * Feeds a banner carousel of partners: onCreateHolder builds each page as a styled RTextView in
 * code, PartnerHolder keeps it, and onBindView writes that partner's description and icon into it
 * at each position.
 */
package com.valderen.mobiletrader.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.common.AppUiHelper.getDrawable
import com.valderen.mobiletrader.common.AppUiHelper.mainActivity
import com.valderen.mobiletrader.network.model.Partner
import com.valderen.mobiletrader.ui.widget.RTextView
import com.youth.banner.adapter.BannerAdapter

class PartnerAdapter(partners: List<Partner>) : BannerAdapter<Partner, PartnerAdapter.PartnerHolder>(partners) {

    override fun onBindView(holder: PartnerHolder, data: Partner, position: Int, size: Int) {
        val textView = holder.textView
        textView.text = data.desc
        textView.setIcon(getDrawable(data.iconRes))
    }

    override fun onCreateHolder(group: ViewGroup?, viewType: Int): PartnerHolder {
        return PartnerHolder(
            RTextView(mainActivity).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                setIconDirection(2)
                compoundDrawablePadding = 10.dpToPx()
                setNormalTextColor(Color.parseColor("#4D5F7D"))
                // -1 for both sizes is MATCH_PARENT, so the text view fills the whole banner page.
                layoutParams = ViewGroup.LayoutParams(-1, -1)
            }
        )
    }

    class PartnerHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast only holds because onCreateHolder always passes an RTextView; the private
         * setter fixes the reference after construction.
         */
        var textView: RTextView = view as RTextView
            private set
    }
}
