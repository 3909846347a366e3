/*
 * Binds one balance row. It picks the row's background and bottom margin from the row's position
 * against item.itemCount, loads the token icon only when its URL has changed, and fills the amount
 * and converted-value texts. Both texts show asterisks while AppSession.isValueHidden is set. The
 * converted value is worked out from usdtValue and AppSession.scale and written back into
 * item.usdValue, so a later bind of the same object starts from the formatted string. bindData
 * relies on initViews having assigned the lateinit views.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatStripped as formatAmount
import com.valderen.mobiletrader.common.formatDecimal
import com.valderen.mobiletrader.common.formatDollarString
import com.valderen.mobiletrader.common.formatDollarString as formatUsd
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImage
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.ui.widget.RTextView

/**
 *
 * 持仓信息列表项
 */
class AccountHolder(itemView: View, private val listener: OnItemClickListener) :
    BaseHolder<BalanceInfo>(itemView) {
    private lateinit var nameView: TextView
    private lateinit var descView: TextView
    private lateinit var amountView: TextView
    private lateinit var valueView: RTextView
    private lateinit var iconView: ImageView

    override fun initViews() {
        nameView = findViewById(R.id.item_watch_list_name) as TextView
        descView = findViewById(R.id.item_watch_list_desc) as TextView
        iconView = findViewById(R.id.item_watch_list_icon) as ImageView
        amountView = findViewById(R.id.item_watch_list_value) as TextView
        valueView = findViewById(R.id.item_watch_list_up_down) as RTextView
    }

    override fun bindData(item: BalanceInfo, position: Int) {
        // A single-row list only gets the rounded background, and its margin stays as the layout
        // gave it. In a longer list the margin is first reset to 0, so a 10dp margin set while
        // this view showed the last row does not carry over to another position.
        if (item.itemCount == 1) {
            itemView.background = AppUiHelper.getDrawable(R.drawable.shape_bottom_round_white)
        } else {
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = 0
            // Example: with itemCount 3, position 2 gets the rounded bottom and a 10dp margin,
            // while positions 0 and 1 get plain white.
            if (position == item.itemCount - 1) {
                itemView.background = AppUiHelper.getDrawable(R.drawable.shape_bottom_round_white)
                val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = AppUiHelper.dpToPxInt(10)
            } else {
                itemView.background = AppUiHelper.getDrawable(R.color.white)
            }
        }

        nameView.text = item.tokenName
        hide(descView)
        // Any URL containing "svg" is blanked on the item itself, so loadImage and the tag check
        // below both see the empty value.
        if (item.iconUrl.contains("svg")) {
            item.iconUrl = ""
        }

        // The tag holds the URL last loaded into this ImageView, so a rebind with the same URL
        // skips the reload. The tag is cleared before loading and set again after.
        if (null == iconView.tag || iconView.tag.toString() != item.iconUrl) {
            iconView.tag = null
            iconView.loadImage(item.iconUrl)
            iconView.tag = item.iconUrl
        }

        val usdtHidden = "****"
        // USD tokens show the total as a dollar string and hide the converted-value line. Other
        // tokens show the total to 8 decimals and show that line.
        if (AppUiHelper.isUsd(item.tokenId)) {
            amountView.text =
                if (AppSession.isValueHidden) "****" else formatDollarString(item.total, false)
            hide(valueView)
        } else {
            amountView.text =
                if (AppSession.isValueHidden) "****" else item.total.formatDecimal(
                    8
                )
            show(valueView)
        }
        // When scale <= 0, usdValue is kept unchanged. An empty usdValue becomes the parsed
        // usdtValue times scale: for example, "12.5" with scale 2 gives 25, which is then
        // formatted. A value already starting with "$" is kept as it is, and any other value goes
        // through formatDollarString.
        item.usdValue = when {
            AppSession.scale <= 0 -> item.usdValue
            item.usdValue.isEmpty() -> {
                (parseFloat(item.usdtValue) * AppSession.scale).formatAmount()
            }

            item.usdValue.startsWith("$") -> {
                item.usdValue
            }

            else -> {
                item.usdValue.formatUsd()
            }
        }
        // Hiding takes precedence: asterisks show even when scale <= 0, and "--" appears only when
        // values are visible and there is no scale.
        valueView.text = if (AppSession.isValueHidden) usdtHidden else if (AppSession.scale <= 0) "--" else item.usdValue

        valueView.setTextColor(AppUiHelper.getColor(R.color.grey9))
        // The item is stored as the row's tag, and clicks report the position bound here to the
        // listener.
        itemView.tag = item
        itemView.setOnClickListener {
            listener.onItemClick(it, position)
        }
    }
}
