/*
 * Shows one deposit or withdrawal record as a vertical card of label/value rows. createContentView
 * builds the empty LinearLayout and stores it in the lateinit field. onViewCreated runs after it,
 * sets up the title bar and then fills the card through addDetailRows, so the rows rely on that
 * order. The record comes in through the constructor, and when its status is not 2 a menu icon
 * leads to the request list.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.formatDollarString
import com.valderen.mobiletrader.common.formatLongTimeString
import com.valderen.mobiletrader.common.AppUiHelper.getDrawable
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.network.result.InOutResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.FlowItemView
import com.valderen.mobiletrader.util.FragmentNavigator

class USDTRecordDetailFragment(private val detail: InOutResult.Record) : BackNavFragment(){
    private lateinit var layout: LinearLayout
    override fun createContentView(): View {
        layout = LinearLayout(mainActivity)
        layout.background = getDrawable(R.drawable.shape_corner_round_white)
        layout.dividerDrawable = getDrawable(R.drawable.shape_divider)
        // Dividers are drawn only between rows, never above the first or below the last; the
        // padding is 16dp on the sides and none at top or bottom.
        layout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        layout.setPadding(dpToPxInt(16), 0,dpToPxInt(16), 0)
        layout.orientation = LinearLayout.VERTICAL
        return layout
    }

    private fun addDetailRows() {
        val item1 = FlowItemView(mainActivity)
        // Type 1 is labelled deposit; every other type value is labelled withdraw.
        item1.setLeftText(if (detail.type == 1) R.string.deposit.getText() else R.string.withdraw.getText())
        // Falls back to the plain amount when no USD amount is given
        val dt = (detail.usdAmount ?: detail.amount)?.let { formatDollarString(it, false) }
        // Only type 1 gets a "+" in front of the formatted amount; when both amounts are null the
        // row shows an empty string.
        item1.setRightText(dt?.let { "${if (detail.type == 1) "+" else ""}$it" } ?: "")
        layout.addView(item1)

        val item2 = FlowItemView(mainActivity)
        item2.setLeftText(R.string.chain_name.getText())
        item2.setRightText(detail.chainType)
        layout.addView(item2)

        val item3 = FlowItemView(mainActivity)
        item3.setLeftText("Txid")
        item3.setRightText(detail.txid ?: "")
        layout.addView(item3)

        val item4 = FlowItemView(mainActivity)
        item4.setLeftText(R.string.time.getText())

        item4.setRightText(detail.createTs.formatLongTimeString())
        layout.addView(item4)

        val item5 = FlowItemView(mainActivity)
        item5.setLeftText(R.string.status.getText())

        // Status codes 1 to 4 map to fixed strings; any other code shows the record's statusDesc
        // as it is.
        item5.setRightText(when(detail.status){
            1 -> R.string.processing.getText()
            2 -> R.string.success.getText()
            3 -> R.string.failed.getText()
            4 -> R.string.expired.getText()
            else -> detail.statusDesc
        })
        layout.addView(item5)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTopMargin(30)
        setTitle(R.string.details.getText())
        // Status 2 is the success case, so the service icon appears only for processing, failed,
        // expired or unknown records.
        if (detail.status != 2) {
            setMenuIcon(R.drawable.icon_service)
        }
        adjustNavMargins()
        // By now createContentView has set layout, so the lateinit field can be used here.
        addDetailRows()
    }


    override fun onMenuClick() {
        FragmentNavigator.instance.showRequestList()
    }
}
