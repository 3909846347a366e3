/*
 * Shows the details of one mining log record as a vertical list of label/value rows.
 * createContentView builds the container, and onViewCreated sets the title and margins and then
 * fills the rows. Type and amount rows always appear. Records of type 1 with an ext part add
 * order, lock and unlock rows; all other records add a single time row.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.getDrawable as drawable
import com.valderen.mobiletrader.common.formatDecimal
import com.valderen.mobiletrader.common.formatLongTime
import com.valderen.mobiletrader.common.AppUiHelper.localizeMiningType
import com.valderen.mobiletrader.common.AppUiHelper.localizeSide
import com.valderen.mobiletrader.common.AppUiHelper.localizeUnit
import com.valderen.mobiletrader.common.AppUiHelper.getText as resString
import com.valderen.mobiletrader.network.result.MiningResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.FlowItemView

/**
 * The record is passed in the constructor and only read.
 */
class MiningLogDetailFragment(
    private val log: MiningResult.ODRecord,
) : BackNavFragment() {

    /**
     * Assigned in createContentView; buildDetailRows adds to it, so it must run after the content
     * view exists.
     */
    private lateinit var layout: LinearLayout

    override fun createContentView(): View {
        // Middle dividers go only between rows, and 16 dp padding is applied left and right.
        layout = LinearLayout(mainActivity).apply {
            background = drawable(R.drawable.shape_corner_round_white)
            dividerDrawable = drawable(R.drawable.shape_divider)
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            setPadding(16.dpToPxInt(), 0, 16.dpToPxInt(), 0)
            orientation = LinearLayout.VERTICAL
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout is set up before the rows are added.
        setTopMargin(30)
        setTitle(resString(R.string.details))
        adjustNavMargins()
        buildDetailRows()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun buildDetailRows() {

        // 类型
        val miningType = FlowItemView(mainActivity)
        miningType.setLeftText(resString(R.string.type))
        miningType.setRightText(localizeMiningType(log.type))
        layout.addView(miningType)

        // 数量
        val amtRow = FlowItemView(mainActivity)
        amtRow.setLeftText(resString(R.string.amount))
        // The amount is always shown with 8 decimal places.
        amtRow.setRightText(log.amount.formatDecimal(8))
        layout.addView(amtRow)

        // The ext rows need both type 1 and a non-null ext; a type-1 record without ext falls
        // through to the plain time row.
        if (log.type == 1 && log.ext != null) {

            // 订单流水
            val flowOrderRow = FlowItemView(mainActivity)
            flowOrderRow.setLeftText(resString(R.string.flow_order))
            // Builds text like "BTC, <localizeSide("Open Long")>, 0.50000000 <unit>":
            // closePosition picks Close or Open, and tradeSide 1 gives Long while any other value
            // gives Short.
            flowOrderRow.setRightText(
                log.ext!!.assetName + ", " + "${
                    localizeSide("${if (log.ext!!.closePosition) "Close" else "Open"}${if (log.ext!!.tradeSide == 1) " Long" else " Short"}")
                }, ${log.ext!!.tradeAmt.formatDecimal(8)} ${localizeUnit(log.ext!!.unit)}"
            )
            layout.addView(flowOrderRow)

            // 持有锁定时间
            val lockedRow = FlowItemView(mainActivity)
            lockedRow.setLeftText(resString(R.string.mining_locked_time))
            // Both lock times are formatted by formatLongTime, the same formatter as createTime.
            lockedRow.setRightText(formatLongTime(log.ext!!.lockTime))
            layout.addView(lockedRow)

            // 解锁时间
            val unlockRow = FlowItemView(mainActivity)
            unlockRow.setLeftText(resString(R.string.mining_unlock_time))
            unlockRow.setRightText(formatLongTime(log.ext!!.unlockTime))
            layout.addView(unlockRow)

        } else {

            // 时间
            val timeRow = FlowItemView(mainActivity)
            timeRow.setLeftText(resString(R.string.time))
            timeRow.setRightText(formatLongTime(log.createTime))
            layout.addView(timeRow)

        }

    }

}
