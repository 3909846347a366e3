/*
 * Runnable that copies the first entry of a websocket ticker result into the fragment's
 * lastPriceValue view (from index) and mardPriceValue view (from edp). Both values are formatted
 * to the scale of the fragment's getAssetOf asset. It does nothing when the data list is null.
 */
package com.valderen.mobiletrader.ui.fragment

import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.formatFloat as formatNumber
import com.valderen.mobiletrader.network.model.WSBHEXResult

class TickerUpdateTask(
    private val wsResult: WSBHEXResult,
    private val fragment: OrderFragment
) :
    Runnable {
    override fun run() {
        wsResult.data?.get(0)?.let {
            fragment.requireView().findViewById<TextView>(R.id.lastPriceValue).text =
                formatNumber(it.index, fragment.getAssetOf().scale)
            fragment.requireView().findViewById<TextView>(R.id.mardPriceValue).text =
                formatNumber(it.edp, fragment.getAssetOf().scale)
        }
    }

}
