/*
 * Copies the captured trade detail's trade id to the clipboard through AppUiHelper when the view
 * is clicked.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.network.result.CtrDetailResult

class TradeIdClickListener(private val detail: CtrDetailResult.CtrDetail) : View.OnClickListener {

    override fun onClick(view: View?) {
        AppUiHelper.copyToClipboard(detail.tradeId)
    }
}
