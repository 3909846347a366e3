/*
 * Builds a read-only detail screen for one asset flow record as a vertical stack of label/value
 * rows. createContentView creates the LinearLayout kept in `layout`, and onViewCreated later calls
 * addDetailRows, which depends on that layout already existing. Records of the finance account
 * whose type ends with "Loss" get a fixed breakdown: order, loss total, amount, rate and unpaid
 * loss, taken from the extras. Every other record gets an amount row followed by one row per extra
 * entry, where address keys become copyable and order, rate and from/to values are localized or
 * formatted. A time row and, for loss records, a grey tip close the list.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.*
import com.valderen.mobiletrader.common.stripTrailingZeros as formatAmount
import com.valderen.mobiletrader.common.formatDecimal as formatRate
import com.valderen.mobiletrader.network.result.AssetFlowResult
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.FlowItemView

/**
 * The record passed to the constructor is the only data source; every row is derived from its
 * type, accountId, amount, scale, tokenId, ext and detail.
 */
class CoinFlowDetailFragment(val log: AssetFlowResult.FlowResult) : BackNavFragment() {
    /**
     * Assigned in createContentView; addDetailRows adds every view to it, so it must run after the
     * content view is created.
     */
    private lateinit var layout: LinearLayout

    private fun addDetailRows() {
        val typeItem = FlowItemView(getMainActivity())
        typeItem.setLeftText(AppUiHelper.getText(R.string.type))
        typeItem.setRightText(AppUiHelper.localizeFlowType(log.type))
        layout.addView(typeItem)

        // Kept in a local because it is checked again for the address labels and for the trailing
        // loss tip.
        val type = log.type
        // Loss entries of the in-house account show the loss breakdown instead of the raw extras
        if (log.accountId == AppUiHelper.getFinanceAccountType() && type.endsWithIgnoreCase("Loss")) {
            // The whole breakdown, including the amount row, sits inside this let, so a loss
            // record with null ext shows only the type, time and tip rows.
            log.ext?.let { extras ->
                if (extras.containsKey("order")) {
                    val orderItem = FlowItemView(getMainActivity())
                    orderItem.setLeftText(AppUiHelper.localizeFlowKey("order"))
                    // getValue cannot throw here because containsKey was checked just above.
                    var order = extras.getValue("order")
                    // Localize position sides and units inside the order description
                    AppUiHelper.positionLabels.forEach { name ->
                        if (order.contains(name)) {
                            order = order.replace(name, AppUiHelper.localizeSide(name))
                        }
                    }
                    // Units are replaced after sides, so unit names are also rewritten inside text
                    // that the side localization has already produced.
                    AppUiHelper.unitNames.forEach { unit ->
                        if (order.contains(unit)) {
                            order = order.replace(unit, AppUiHelper.localizeUnit(unit))
                        }
                    }
                    orderItem.setRightText(order)
                    layout.addView(orderItem)
                }
                // Adds nothing when the extras lack the key, because addOptionalRow returns early.
                addOptionalRow("loss-total", extras)

                val amountItem = FlowItemView(getMainActivity())
                amountItem.setLeftText(AppUiHelper.getText(R.string.amount))
                amountItem.setRightText("${log.amount.formatAmount(log.scale)} ${log.tokenId}")
                layout.addView(amountItem)

                // The rate row is omitted when the token is USD, even if the extras contain a
                // rate.
                if (!AppUiHelper.isUsd(log.tokenId)) {
                    addOptionalRow("rate", extras)
                }
                addOptionalRow("loss-unpay", extras)
            }
        } else {
            val amountItem = FlowItemView(getMainActivity())
            amountItem.setLeftText(AppUiHelper.getText(R.string.amount))
            amountItem.setRightText("${log.amount.formatAmount(log.scale)} ${log.tokenId}")
            layout.addView(amountItem)

            // Rows follow the map's iteration order, not any server-side order, because the extras
            // are a HashMap.
            log.ext?.forEach { entry ->
                val item = FlowItemView(getMainActivity())
                val key = entry.key
                if (key.endsWithIgnoreCase("address")) {
                    // Example: a key "walletAddress" on a type ending in "Withdraw" is labelled
                    // "to-address", and on a type ending in "Deposit" it is labelled
                    // "from-address". For any other type the raw key is used as the label.
                    val label = when {
                        type.endsWithIgnoreCase("Withdraw") -> "to-address"
                        type.endsWithIgnoreCase("Deposit") -> "from-address"
                        else -> key
                    }
                    item.setRightDrawable(R.drawable.icon_save_copy)
                    // The copied text is the raw entry value, independent of the localized label.
                    item.setClickListener { copyAddress(entry, it) }
                    item.setLeftText(AppUiHelper.localizeFlowKey(label))
                } else {
                    item.setLeftText(AppUiHelper.localizeFlowKey(key))
                }

                var value = entry.value
                // Only the first matching branch runs. A key ending in "Rate" is formatted and
                // never checked for from/to, and keys matching no branch keep their raw value.
                when {
                    key.endsWithIgnoreCase("order") -> {
                        AppUiHelper.positionLabels.forEach { name ->
                            if (value.contains(name)) {
                                value = value.replace(name, AppUiHelper.localizeSide(name))
                            }
                        }
                        AppUiHelper.unitNames.forEach { unit ->
                            if (value.contains(unit)) {
                                value = value.replace(unit, AppUiHelper.localizeUnit(unit))
                            }
                        }
                    }

                    key.endsWithIgnoreCase("Rate") -> {
                        value = value.formatRate(8)
                    }

                    key.endsWithIgnoreCase("from") || key.endsWithIgnoreCase("to") -> {
                        value = AppUiHelper.localizeAccountName(value)
                    }
                }
                item.setRightText(value)
                layout.addView(item)
            }
        }

        // The time row is added only when detail is present, and always after the amount and
        // extras rows.
        log.detail?.let { detail ->
            val timeItem = FlowItemView(getMainActivity())
            timeItem.setLeftText(AppUiHelper.getText(R.string.time))
            timeItem.setRightText(formatLongTime(detail.time))
            layout.addView(timeItem)
        }

        // Same condition as the loss branch above, but evaluated independently, so the tip appears
        // even when ext is null.
        if (type.endsWithIgnoreCase("Loss") && log.accountId == AppUiHelper.getFinanceAccountType()) {
            val tip = TextView(getMainActivity()).apply {
                text = AppUiHelper.getText(R.string.flow_loss_tip)
                setTextColor(AppUiHelper.getColor(R.color.grey7))
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = AppUiHelper.dpToPxInt(8)
                bottomMargin = AppUiHelper.dpToPxInt(16)
            }
            layout.addView(tip, params)
        }
    }

    /**
     * Shows the extra value unformatted and skips absent keys silently, so loss rows appear only
     * when the server sent them.
     */
    private fun addOptionalRow(key: String, extras: HashMap<String, String>) {
        if (!extras.containsKey(key)) return
        val item = FlowItemView(getMainActivity())
        item.setLeftText(AppUiHelper.localizeFlowKey(key))
        item.setRightText(extras.getValue(key))
        layout.addView(item)
    }

    /**
     * Copies only the value, so the clipboard gets the address exactly as stored in the extras.
     */
    private fun copyAddress(entry: Map.Entry<String, String>, view: View) {
        AppUiHelper.copyToClipboard(entry.value)
    }

    override fun createContentView(): View {
        // Rounded white card with dividers only between rows and 16dp horizontal padding; it
        // starts empty, and rows are appended later.
        layout = LinearLayout(getMainActivity()).apply {
            background = AppUiHelper.getDrawable(R.drawable.shape_corner_round_white)
            dividerDrawable = AppUiHelper.getDrawable(R.drawable.shape_divider)
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            setPadding(
                AppUiHelper.dpToPxInt(16),
                0,
                AppUiHelper.dpToPxInt(16),
                0
            )
            orientation = LinearLayout.VERTICAL
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTopMargin(40)
        setTitle(AppUiHelper.getText(R.string.details))
        adjustNavMargins()
        // Runs last, after the base setup, so the rows are added to the layout already returned by
        // createContentView.
        addDetailRows()
    }
}
