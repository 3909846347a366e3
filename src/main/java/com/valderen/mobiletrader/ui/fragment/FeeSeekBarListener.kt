/*
 * Keeps the fee text of CoinWithdrawFragment in step with its fee slider, adding the slider's
 * offset to the base fee and refreshing the receive amount.
 */
package com.valderen.mobiletrader.ui.fragment

import android.widget.SeekBar
import com.valderen.mobiletrader.common.formatStripped as formatAmount
import kotlinx.android.synthetic.main.fragment_coin_withdraw.*
import kotlin.math.pow

class FeeSeekBarListener(
    private val fragment: CoinWithdrawFragment,
    private val fee: Float,
    private val places: Int,
) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress 500 with places 2 adds 500 / 10^4 = 0.05 to fee, inverting the fragment's max.
        fragment.coin_wd_fee.text = formatAmount(
            fee + progress.toFloat() / 10f.pow(places + 2),
            fragment.decimals
        )
        fragment.calculateReceiveAmount()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
