/*
 * Offers two ways to buy a coin: the first option opens PaxDisclaimerDialog, the second navigates
 * to the buy screen for coinName, which defaults to an empty string. Both clicks are dropped when
 * isSkippedScreen returns true for this class's simple name.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isSkippedScreen
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.PaxDisclaimerDialog
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlinx.android.synthetic.main.fragment_buy_crypto_ways.*

class BuyCryptoWaysFragment(
    private var coinName: String = ""
) :  BackNavFragment(), View.OnClickListener {

    override fun createContentView(): View {
        return View.inflate(activity, R.layout.fragment_buy_crypto_ways, null)
    }

    override fun onViewCreated(view: View, outSate: Bundle?) {
        super.onViewCreated(view, outSate)

        setTitle(R.string.buy_crypto_cash.getText())

        buy_crypto_ways_1.setOnClick(this)
        buy_crypto_ways_2.setOnClick(this)
    }

    override fun onClick(view: View?) {
        val canonicalName = BuyCryptoWaysFragment::class.java.simpleName
        if (isSkippedScreen(canonicalName)) {
            return
        }

        // Views other than the two option buttons fall through the when and do nothing.
        when (view) {
            buy_crypto_ways_1 -> PaxDisclaimerDialog().show()

            buy_crypto_ways_2  -> FragmentNavigator.showBuyCrypto(coinName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
