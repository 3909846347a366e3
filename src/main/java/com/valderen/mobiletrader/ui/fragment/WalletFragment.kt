/*
 * Shows the account's USD funds from the last FinanceHeader copied out of AppSession: net balance,
 * available and reserved margin, profit and margin level. When this is the current fragment,
 * onResume asks DataLoader for account finance. A FinanceUpdatedEvent then stores the session's
 * header and redraws the figures. An account change or OperationResult resets every figure to "--"
 * placeholders. The eye toggle masks the figures with "****" and keeps that choice in AppSession.
 * The other tappable items open a help dialog or navigate to deposit, withdrawal, records or
 * assets.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDollar
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.event.AccountChangedEvent
import com.valderen.mobiletrader.event.FinanceUpdatedEvent
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.network.model.FinanceHeader
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.widget.FlowItemView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * 我的钱包Fragment  资产 Net Value(USD) 余额
 */
class WalletFragment : BaseFragment(), View.OnClickListener {
    /**
     * Stays null until a FinanceUpdatedEvent finds a non-null header in AppSession.
     * refreshBalances dereferences it only after its early return has ruled out null.
     */
    private var financeHeader: FinanceHeader? = null

    /**
     * Runs once per view from onViewCreated. append adds "(USD)" to the label's existing text, so
     * calling this again would double the suffix.
     */
    private fun setupViews() {
        val tvNetValue = requireView().findViewById<TextView>(ViewIds.asset_balance_txt)
        val unitText = "(" + "USD" + ")"
        tvNetValue.append(unitText)
        requireView().findViewById<FlowItemView>(ViewIds.wallet_ava).appendLeftText(unitText)
        requireView().findViewById<FlowItemView>(ViewIds.wallet_reserved).appendLeftText(unitText)
        requireView().findViewById<FlowItemView>(ViewIds.wallet_npl).appendLeftText(unitText)
        setOnClick(tvNetValue, this)
        val tvDeposit = requireView().findViewById<TextView>(ViewIds.asset_deposit)
        setOnClick(tvDeposit, this)
        val tvWithdraw = requireView().findViewById<TextView>(ViewIds.asset_withdraw)
        setOnClick(tvWithdraw, this)
        val tvRecord = requireView().findViewById<TextView>(ViewIds.asset_record)
        setOnClick(tvRecord, this)
        setOnClick(requireView().findViewById<TextView>(ViewIds.wallet_crypto), this)
        val ivHide = requireView().findViewById<ImageView>(ViewIds.asset_balance_hide)
        setOnClick(ivHide, this)
        // Restores the saved hidden state through onClick, which is why the listener is set first.
        // The click flips the icon to active, writes true back and redraws with placeholders.
        if (AppSession.instance.isValueHidden()) {
            ivHide.performClick()
        }
        updateHideToggle()
    }

    /**
     * 按当前账户类型刷新账户标识图标的显示与激活状态
     */
    private fun updateHideToggle() {
        val ivHide = requireView().findViewById<ImageView>(ViewIds.asset_account_flag)
        val session = AppSession.instance
        // Visible when isDemoOrExpeLoggedIn holds; its activated state follows isDemoLoggedIn
        // alone.
        ivHide.visibility = if (session.isDemoOrExpeLoggedIn()) View.VISIBLE else View.GONE
        ivHide.isActivated = session.isDemoLoggedIn()
        ivHide.requestLayout()
    }

    /**
     * 刷新资金余额显示，数值隐藏态或强制刷新时全部显示占位符
     * @param forceInitial true 表示需要强制刷新所有资金项为占位符
     */
    private fun refreshBalances(forceInitial: Boolean = false) {
        val session = AppSession.instance
        // Hidden wins over forced. When hidden, the text is "****" whatever forceInitial is. When
        // not hidden but forceInitial is set, it is "--". Otherwise null means the real figures
        // are drawn.
        val hideText = if (session.isValueHidden()) {
            "****"
        } else if (forceInitial) {
            "--"
        } else {
            null
        }
        // 如果既没有真实数据，也不需要显示占位符，则直接返回
        if (financeHeader == null && hideText == null) {
            return
        }
        requireView().findViewById<TextView>(ViewIds.asset_balance).text =
            hideText ?: formatDollar(financeHeader!!.netBalance, false)
        requireView().findViewById<FlowItemView>(ViewIds.wallet_ava).setRightTextDefault(
            hideText ?: formatDollar(financeHeader!!.availableMargin, false)
        )
        requireView().findViewById<FlowItemView>(ViewIds.wallet_reserved).setRightTextDefault(
            hideText ?: formatDollar(financeHeader!!.reservedMargin, false)
        )
        requireView().findViewById<FlowItemView>(ViewIds.wallet_npl).setRightTextDefault(
            hideText ?: formatDollar(financeHeader!!.profit, false)
        )
        // 保证金水平：正常显示 + 染色；隐藏时显示占位符，不染色
        val marginView = requireView().findViewById<FlowItemView>(ViewIds.wallet_ml)
        // Unlike the other figures, margin level is read from session.user rather than from
        // financeHeader.
        marginView.setRightTextDefault(hideText ?: session.user.marginLevel)
        if (!session.isValueHidden()) {
            session.applyMarginColor(marginView.getRightTextView())
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    /**
     * Shows the loading dialog and calls onResume directly. onResume's guard still skips the
     * finance request unless AppUiHelper reports this as the current fragment.
     */
    override fun onPageHidden() {
        AppUiHelper.showLoadingDialog()
        onResume()
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val clName = javaClass.simpleName
        if (AppUiHelper.shouldSkip(clName)) {
            return
        }
        if (v == requireView().findViewById<TextView>(ViewIds.asset_balance_txt)) {
            AppUtils.instance.showMessageDialog(
                AppUiHelper.getText(R.string.net_value),
                AppUiHelper.getText(R.string.usd_net_value)
            )
        } else if (v == requireView().findViewById<TextView>(ViewIds.asset_deposit)) {
            FragmentNavigator.instance.showUsdWithdrawOrDeposit(true)
        } else if (v == requireView().findViewById<TextView>(ViewIds.asset_withdraw)) {
            FragmentNavigator.instance.showUsdWithdrawOrDeposit(false)
        } else if (v == requireView().findViewById<TextView>(ViewIds.asset_record)) {
            FragmentNavigator.instance.showUsdtRecord()
        } else if (v == requireView().findViewById<TextView>(ViewIds.wallet_crypto)) {
            FragmentNavigator.instance.showAsset()
        } else if (v == requireView().findViewById<ImageView>(ViewIds.asset_balance_hide)) {
            // Un-hiding before any finance data has arrived shows the "--" placeholders, since
            // there are no values to reveal yet.
            v.isActivated = !v.isActivated
            // Saved before the redraw because refreshBalances reads the hidden flag back from
            // AppSession.
            AppSession.instance.setValueHidden(v.isActivated)
            // Example: hiding gives "****"; showing with data restores the figures; showing before
            // any data gives "--".
            refreshBalances(financeHeader == null)
        }
    }

    override fun onEvent(event: Any?) {
        // Both events blank the figures to "--" ("****" while hidden) until new finance data
        // arrives. They also recheck the account flag.
        if (event is AccountChangedEvent || event is OperationResult) {
            refreshBalances(true)
            updateHideToggle()
        } else if (event is FinanceUpdatedEvent) {
            val header = AppSession.instance.financeHeader
            // A null session header is ignored, which leaves the previous figures on screen.
            if (header != null) {
                financeHeader = header
                refreshBalances()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When AppUiHelper reports another fragment as current, neither the flag refresh nor the
        // finance request happens.
        if (AppUiHelper.getCurrentFragment() != this) {
            return
        }
        updateHideToggle()
        DataLoader.loadAccountFinance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topPadding = requireView().findViewById<LinearLayout>(ViewIds.asset_coordinator)
        applyTopMargin(topPadding)
        setupViews()
    }
}
