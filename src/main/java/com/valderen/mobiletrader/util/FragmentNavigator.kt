/*
 * Routes the app to its screens. Nearly every method builds one fragment from its arguments and
 * passes it to FragmentUtil.add, while showRequestList starts a support activity instead. Several
 * entries first run gates and return without opening anything when one fails:
 * AppUiHelper.ensureSessionReady must return true, a true result from DialogUtil.showSwitchTip
 * stops the call, and showCoinWithdraw also checks flags on AppSession.user. loadContest waits to
 * open its page until DataLoader.loadAccountsIfMissing reports back through a MexCallBack. The
 * object keeps no state of its own, so its methods can be called in any order; instance returns
 * this same singleton.
 */
package com.valderen.mobiletrader.util

import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.util.AppUtils as DialogUtil
import com.valderen.mobiletrader.network.model.Asset
import com.valderen.mobiletrader.network.model.BalanceInfo
import com.valderen.mobiletrader.network.model.Bonus
import com.valderen.mobiletrader.network.model.ContractPending
import com.valderen.mobiletrader.network.model.ContractPosition
import com.valderen.mobiletrader.network.model.Payments
import com.valderen.mobiletrader.network.model.Position
import com.valderen.mobiletrader.network.model.Profile
import com.valderen.mobiletrader.network.model.Stake
import com.valderen.mobiletrader.network.result.AssetFlowResult
import com.valderen.mobiletrader.network.result.ExpeConfigResult
import com.valderen.mobiletrader.network.result.InOutResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.MiningResult
import com.valderen.mobiletrader.network.result.NoticeResult
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.fragment.AboutFragment
import com.valderen.mobiletrader.ui.fragment.AccSubHelpFragment
import com.valderen.mobiletrader.ui.fragment.AccSubHistoryFragment
import com.valderen.mobiletrader.ui.fragment.AccSubSettingsFragment
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.ui.fragment.AssetFragment
import com.valderen.mobiletrader.ui.fragment.AssetLabelFragment
import com.valderen.mobiletrader.ui.fragment.AssetListFragment
import com.valderen.mobiletrader.ui.fragment.BonusDetailFragment
import com.valderen.mobiletrader.ui.fragment.BonusFragment
import com.valderen.mobiletrader.ui.fragment.BonusHistoryFragment
import com.valderen.mobiletrader.ui.fragment.BonusRulesFragment
import com.valderen.mobiletrader.ui.fragment.BuyCryptoChannelFragment
import com.valderen.mobiletrader.ui.fragment.BuyCryptoFragment
import com.valderen.mobiletrader.ui.fragment.BuyCryptoWaysFragment
import com.valderen.mobiletrader.ui.fragment.CoinAddAddressFragment
import com.valderen.mobiletrader.ui.fragment.CoinAddressFragment
import com.valderen.mobiletrader.ui.fragment.CoinDepositFragment
import com.valderen.mobiletrader.ui.fragment.CoinFlowDetailFragment
import com.valderen.mobiletrader.ui.fragment.CoinFlowFragment
import com.valderen.mobiletrader.ui.fragment.CoinHistoryFragment
import com.valderen.mobiletrader.ui.fragment.CoinTransHistoryFragment
import com.valderen.mobiletrader.ui.fragment.CoinTransferFragment
import com.valderen.mobiletrader.ui.fragment.CoinVerifyFragment
import com.valderen.mobiletrader.ui.fragment.CoinWithdrawFragment
import com.valderen.mobiletrader.ui.fragment.ContestFragment
import com.valderen.mobiletrader.ui.fragment.ContestRankFragment
import com.valderen.mobiletrader.ui.fragment.CountryListFragment
import com.valderen.mobiletrader.ui.fragment.CtrAdjustFragment
import com.valderen.mobiletrader.ui.fragment.CtrCloseFragment
import com.valderen.mobiletrader.ui.fragment.CtrDetailFragment
import com.valderen.mobiletrader.ui.fragment.CtrLimitFragment
import com.valderen.mobiletrader.ui.fragment.DWDoneFragment
import com.valderen.mobiletrader.ui.fragment.EarningDetailFragment
import com.valderen.mobiletrader.ui.fragment.ExchangeFragment
import com.valderen.mobiletrader.ui.fragment.ExpeWithdrawFragment
import com.valderen.mobiletrader.ui.fragment.ForgotPwdFragment
import com.valderen.mobiletrader.ui.fragment.IDAddressFragment
import com.valderen.mobiletrader.ui.fragment.IDCountryFragment
import com.valderen.mobiletrader.ui.fragment.IDPassportFragment
import com.valderen.mobiletrader.ui.fragment.IDProfileFragment
import com.valderen.mobiletrader.ui.fragment.IDProofFragment
import com.valderen.mobiletrader.ui.fragment.IDUploadFragment
import com.valderen.mobiletrader.ui.fragment.KlineFragment
import com.valderen.mobiletrader.ui.fragment.LanguageFragment
import com.valderen.mobiletrader.ui.fragment.LoginFragment
import com.valderen.mobiletrader.ui.fragment.MiningFragment
import com.valderen.mobiletrader.ui.fragment.MiningLogDetailFragment
import com.valderen.mobiletrader.ui.fragment.MiningLogFragment
import com.valderen.mobiletrader.ui.fragment.MyReferralFragment
import com.valderen.mobiletrader.ui.fragment.NewsListFragment
import com.valderen.mobiletrader.ui.fragment.NoticeListFragment
import com.valderen.mobiletrader.ui.fragment.OrderFragment
import com.valderen.mobiletrader.ui.fragment.PositionDetailFragment
import com.valderen.mobiletrader.ui.fragment.PositionHistoryFragment
import com.valderen.mobiletrader.ui.fragment.RegisterCodeFragment
import com.valderen.mobiletrader.ui.fragment.RegisterFragment
import com.valderen.mobiletrader.ui.fragment.ResetFundPwdFragment
import com.valderen.mobiletrader.ui.fragment.ResetPwdFragment
import com.valderen.mobiletrader.ui.fragment.ScanFragment
import com.valderen.mobiletrader.ui.fragment.SearchFragment
import com.valderen.mobiletrader.ui.fragment.SecurityFragment
import com.valderen.mobiletrader.ui.fragment.ServicesFragment
import com.valderen.mobiletrader.ui.fragment.StakeFragment
import com.valderen.mobiletrader.ui.fragment.StakeMineFragment
import com.valderen.mobiletrader.ui.fragment.StakeOrderFragment
import com.valderen.mobiletrader.ui.fragment.StakeRecordFragment
import com.valderen.mobiletrader.ui.fragment.TutorialVideoFragment
import com.valderen.mobiletrader.ui.fragment.USDTDepositFirstFragment
import com.valderen.mobiletrader.ui.fragment.USDTDepositFragment
import com.valderen.mobiletrader.ui.fragment.USDTProofFragment
import com.valderen.mobiletrader.ui.fragment.USDTRecordDetailFragment
import com.valderen.mobiletrader.ui.fragment.USDTRecordFragment
import com.valderen.mobiletrader.ui.fragment.USDVerifyFragment
import com.valderen.mobiletrader.ui.fragment.USDWithdrawFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFingerprintFragment
import com.valderen.mobiletrader.ui.fragment.VerifyFragment
import com.valderen.mobiletrader.ui.fragment.VerifyGoogleFragment
import com.valderen.mobiletrader.ui.fragment.VerifyPhoneFragment
import com.valderen.mobiletrader.ui.fragment.VerifyProgressFragment
import com.valderen.mobiletrader.ui.fragment.VerifyPwdFragment
import com.valderen.mobiletrader.ui.fragment.VideoPlayerFragment
import com.valderen.mobiletrader.ui.fragment.WalkThroughFragment
import com.valderen.mobiletrader.ui.fragment.WebViewFragment
import zendesk.support.requestlist.RequestListActivity

/**
 * 页面跳转集中管理类
 */
object FragmentNavigator {

    /** Callers written Java-style reach this object as FragmentNavigator.instance. */
    val instance: FragmentNavigator get() = this

    // 1. CoinVerify
    fun showCoinVerify(
        verifyType: Int,
        isBigCoin: Boolean = true
    ) = FragmentUtil.add(CoinVerifyFragment(verifyType, isBigCoin))

    // 2. USDVerify
    fun showUsdVerify() = FragmentUtil.add(USDVerifyFragment())

    // 3. IDUpload
    fun showIdUpload(proofType: Int) = FragmentUtil.add(IDUploadFragment(proofType))

    // 4. CoinWithdraw
    fun showCoinWithdraw(coinName: String, tokenId: String) {
        // AppSession.user is read once into a local, so all of the flag checks below look at the
        // same user reference during this call.
        val user = AppSession.user
        // This is the first gate. Until the verification info has been fetched, none of the other
        // user flags is consulted, and the withdraw page is not opened.
        if (!user.verifyInfoGot) {
            // The boolean is passed as-is to AppUiHelper.showLoadingDialog.
            AppUiHelper.showLoadingDialog(false)
            // Null is passed here rather than a callback, so nothing in this method waits for the
            // load to finish. The withdraw page opens only on a later call to showCoinWithdraw,
            // made after verifyInfoGot has become true.
            DataLoader.loadUserInfo(null)
            // Returning here skips the Google, PIN and switch checks for this call. The loading
            // dialog shown above is the only visible result.
            return
        }
        // This is the second gate. A user without googleValidate set is stopped here, before the
        // PIN state is looked at.
        if (!user.googleValidate) {
            // Shows the bind tip and then returns, so no fragment is added for this call.
            DialogUtil.showBindGaTip()
            return
        }
        // Only a state of exactly 1 passes, and any other value shows the set-PIN tip. For
        // example, with verify info loaded, Google bound and cryptoTradePasswdState equal to 0,
        // the call goes to showSetPinTip and returns.
        if (user.cryptoTradePasswdState != 1) {
            DialogUtil.showSetPinTip()
            // Returning here leaves the switch tip below unchecked for this call.
            return
        }
        // The switch tip is checked last, so it is reached only by users who passed every account
        // check. A true result ends the call without opening the page.
        if (DialogUtil.showSwitchTip()) return
        // Reached only when all four gates pass. coinName and tokenId are handed to the fragment
        // unchanged.
        FragmentUtil.add(CoinWithdrawFragment(coinName, tokenId))
    }

    // 5. Verify
    fun showVerify(
        action: TradeConstants.SecurityAction
    ) = FragmentUtil.add(VerifyFragment(action))

    // 6. Contest: opened once the account data has been loaded
    fun loadContest() {
        // Without a ready session, no account load starts and the contest page stays closed.
        if (!AppUiHelper.ensureSessionReady()) return
        // The fragment is added inside the callback rather than after this call returns.
        // ContestFragment is therefore created only once the loader answers through onResponse.
        DataLoader.loadAccountsIfMissing(object : MexCallBack {
            override fun onResponse(response: Response) {
                // The response object is not read, so any onResponse opens the contest page.
                FragmentUtil.add(ContestFragment())
            }

            // On failure, no fragment is added and nothing is shown from here.
            override fun onFailure(e: Exception) {}
        })
    }

    // 7. VerifyFingerprint
    fun showVerifyFingerprint() = FragmentUtil.add(VerifyFingerprintFragment(), 0)

    // 8. CountryList
    fun showCountryList(isCrypto: Boolean, type: Int) = FragmentUtil.add(
        CountryListFragment().configure(isCrypto, type)
    )

    // 9. VerifyGoogle
    fun showVerifyGoogle(isOtp: Int = 1) =
        FragmentUtil.add(VerifyGoogleFragment(isOtp))

    // 10. BuyCryptoChannel
    fun showBuyCryptoChannel(
        coinName: String,
        currency: String,
        amount: String,
        bank: String,
        network: String,
        payments: Payments?
    ) = FragmentUtil.add(BuyCryptoChannelFragment(coinName, currency, amount, bank, network, payments))

    // 11. CtrAdjust
    fun showCtrAdjust(position: ContractPosition) =
        FragmentUtil.add(CtrAdjustFragment(position))

    // 12. VerifyPwd
    fun showVerifyPwd() = FragmentUtil.add(VerifyPwdFragment())

    // 13. CtrClose
    fun showCtrClose(position: ContractPosition) = FragmentUtil.add(CtrCloseFragment(position))

    // 14. VerifyPhone
    fun showVerifyPhone() = FragmentUtil.add(VerifyPhoneFragment())

    // 15. CtrDetail
    fun showCtrDetail(detail: ContractPending) =
        FragmentUtil.add(CtrDetailFragment(detail))

    // 16. WalkThrough
    fun showWalkThrough() = FragmentUtil.add(WalkThroughFragment(), 0)

    // 17. CtrLimit
    fun showCtrLimit(position: ContractPosition) = FragmentUtil.add(CtrLimitFragment(position))

    // 18. WebView
    fun showWebView(url: String, title: String? = null) =
        FragmentUtil.add(WebViewFragment(url, title))

    /**
     * Behaves exactly like showWebView with the title left at its default of null.
     */
    fun openUrl(url: String) = showWebView(url)

    // 19. DWDone
    fun showDwDone(isDeposit: Boolean, tokenId: String, amount: String) =
        FragmentUtil.add(DWDoneFragment(isDeposit, tokenId, amount))

    // 20. USDTRecord
    fun showUsdtRecord() = FragmentUtil.add(USDTRecordFragment())

    // 21. USDTRecordDetail
    fun showUsdtRecordDetail(detail: InOutResult.Record) =
        FragmentUtil.add(USDTRecordDetailFragment(detail))

    // 22. USDTProof
    fun showUsdtProof(tokenId: String, chain: String, address: String, amount: String) =
        FragmentUtil.add(USDTProofFragment(tokenId, chain, address, amount))

    // 23. Exchange
    fun showExchange(action: Int) = FragmentUtil.add(ExchangeFragment(action))

    // 24. ExpeWithdraw
    fun showExpeWithdraw(config: ExpeConfigResult.ExpeConfig) =
        FragmentUtil.add(ExpeWithdrawFragment(config))

    // 25. ForgotPwd
    fun showForgotPwd() = FragmentUtil.add(ForgotPwdFragment())

    // 26. AccSubHelp
    fun showAccSubHelp() = FragmentUtil.add(AccSubHelpFragment())

    // 27. PositionHistory
    fun showPositionHistory(type: Int) = FragmentUtil.add(PositionHistoryFragment(type))

    // 28. AccSubHistory
    fun showAccSubHistory() {
        // This is a session gate. When ensureSessionReady returns false, the history page is not
        // added.
        if (!AppUiHelper.ensureSessionReady()) return
        // Reached only with a ready session.
        FragmentUtil.add(AccSubHistoryFragment())
    }

    // 29. Kline
    fun showKline(assetId: String, assetName: String) = FragmentUtil.add(KlineFragment(assetId, assetName), 0)

    // 30. Language
    fun showLanguage() = FragmentUtil.add(LanguageFragment())

    // 31. Login
    fun showLogin() = FragmentUtil.add(LoginFragment())

    // 32. Mining
    fun showMining() {
        // The mining page needs a ready session, whereas showMiningLog and showMiningLogDetail
        // below open without this check.
        if (!AppUiHelper.ensureSessionReady()) return
        FragmentUtil.add(MiningFragment())
    }

    // 33. MiningLog
    fun showMiningLog() = FragmentUtil.add(MiningLogFragment())

    // 34. MiningLogDetail
    fun showMiningLogDetail(log: MiningResult.ODRecord) =
        FragmentUtil.add(MiningLogDetailFragment(log))

    // 35. About
    fun showAbout() = FragmentUtil.add(AboutFragment())

    // 36. StakeMine
    fun showStakeMine() {
        // The personal stake page is gated on the session. The plain showStake entry is gated too,
        // but it runs the switch tip first.
        if (!AppUiHelper.ensureSessionReady()) return
        FragmentUtil.add(StakeMineFragment())
    }

    // 37. CoinAddAddress
    fun showCoinAddAddress(coinName: String, tokenId: String, chainType: String) =
        FragmentUtil.add(CoinAddAddressFragment(coinName, tokenId, chainType))

    // 38. NewsList
    fun showNewsList(assetId: String) = FragmentUtil.add(NewsListFragment(assetId))

    // 39. IDAddress
    fun showIdAddress(profile: Profile) = FragmentUtil.add(IDAddressFragment(profile))

    // 40. NoticeList
    fun showNoticeList(notices: MutableList<NoticeResult.Notices>) =
        FragmentUtil.add(NoticeListFragment(notices))

    // 41. AssetDetail
    fun showAssetDetail(assetId: String, fname: String = "") =
        FragmentUtil.add(AssetDetailFragment(assetId, fname))

    // 42. OrderFragment
    fun showOrder(asset: Asset, isQuote: Int) {
        // Order placement opens only with a ready session. The asset and isQuote values are passed
        // through untouched.
        if (!AppUiHelper.ensureSessionReady()) return
        FragmentUtil.add(OrderFragment(asset, isQuote))
    }

    // 43. IDPassport
    fun showIdPassport() = FragmentUtil.add(IDPassportFragment())

    // 44. AssetLabel
    fun showAssetLabel(name: String, labelId: Int, labelType: Int) =
        FragmentUtil.add(AssetLabelFragment(name, labelId, labelType))

    // 45. VideoPlayer
    fun showVideoPlayer(url: String, thumb: String) =
        FragmentUtil.add(VideoPlayerFragment(url, thumb))

    // 46. AssetList
    fun showAssetList(category: String, displayType: Int, searchType: Int) =
        FragmentUtil.add(AssetListFragment(category, displayType, searchType))

    // 47. PositionDetail
    fun showPositionDetail(data: Position, displayStyle: Int) =
        FragmentUtil.add(PositionDetailFragment(data, displayStyle))

    // 48. BonusFragment
    fun showBonus() {
        // The bonus overview is gated on the session, while showBonusDetail, showBonusHistory and
        // showBonusRules below add their fragments with no check.
        if (!AppUiHelper.ensureSessionReady()) return
        FragmentUtil.add(BonusFragment())
    }

    // 49. IDProfile
    fun showIdProfile(profile: Profile) = FragmentUtil.add(IDProfileFragment(profile))

    // 50. BonusDetail
    fun showBonusDetail(detail: Bonus) {
        // Opens directly with the given Bonus, with no session or switch gate.
        FragmentUtil.add(BonusDetailFragment(detail))
    }

    // 51. VerifyProgress
    fun showVerifyProgress() {
        // Verification progress opens only when ensureSessionReady returns true.
        if (!AppUiHelper.ensureSessionReady()) return
        FragmentUtil.add(VerifyProgressFragment())
    }

    // 52. BonusHistoryFragment
    fun showBonusHistory() {
        // Added without any gate, like the other two bonus sub-pages.
        FragmentUtil.add(BonusHistoryFragment())
    }

    // 53. IDProof
    fun showIdProof() = FragmentUtil.add(IDProofFragment())

    // 54. BonusRulesFragment
    fun showBonusRules() {
        // Added without any gate.
        FragmentUtil.add(BonusRulesFragment())
    }

    // 55. ContestRank
    fun showContestRank(id: String, round: String) =
        FragmentUtil.add(ContestRankFragment(id, round))

    // 56. BuyCryptoWays
    fun showBuyCryptoWays(coinName: String = "") {
        // The order matters here. The switch tip is tried before the session check, so a true
        // showSwitchTip result returns without ensureSessionReady ever being called.
        if (DialogUtil.showSwitchTip()) return
        // The session check is reached only when the switch tip returned false.
        if (!AppUiHelper.ensureSessionReady()) return
        // When the caller names no coin, the empty default is what reaches the fragment.
        FragmentUtil.add(BuyCryptoWaysFragment(coinName))
    }

    // 57. MyReferral
    fun showMyReferral() {
        // The referral page opens only with a ready session.
        if (!AppUiHelper.ensureSessionReady()) return
        FragmentUtil.add(MyReferralFragment())
    }

    // 58. Register
    fun showRegister() = FragmentUtil.add(RegisterFragment())

    // 59. BuyCrypto
    fun showBuyCrypto(coinName: String) = FragmentUtil.add(BuyCryptoFragment(coinName))

    // 60. RegisterCode
    fun showRegisterCode() = FragmentUtil.add(RegisterCodeFragment())

    // 61. Request List
    fun showRequestList(){
        // Starts the Zendesk support request list from AppUiHelper.mainActivity. This is an
        // activity rather than a fragment, so it does not go through FragmentUtil or any gate.
        RequestListActivity.builder().show(AppUiHelper.mainActivity)  // list
    }

    // 62. ResetFundPwd
    fun showResetFundPwd(code: String, isOtp: Boolean) =
        FragmentUtil.add(ResetFundPwdFragment(code, isOtp))

    // 63. IDCountry
    fun showIdCountry() = FragmentUtil.add(IDCountryFragment())

    // 64. ResetPwd
    fun showResetPwd(code: String) = FragmentUtil.add(ResetPwdFragment(code))

    // 65. CoinAddress
    fun showCoinAddress(coinName: String, tokenId: String, chainType: String) =
        FragmentUtil.add(CoinAddressFragment(coinName, tokenId, chainType))

    // 66. EarningDetail
    fun showEarningDetail(key: String) = FragmentUtil.add(EarningDetailFragment(key))

    // 67. CoinDeposit
    fun showCoinDeposit(coinName: String, tokenId: String) =
        FragmentUtil.add(CoinDepositFragment(coinName, tokenId))

    // 68. Scan
    fun showScan() = FragmentUtil.add(ScanFragment())

    // 69. USDTDeposit
    fun showUsdtDeposit(tokenId: String, chainType: String, address: String, amount: String) =
        FragmentUtil.add(USDTDepositFragment(tokenId, chainType, address, amount))

    // 70. Search
    fun showSearch() = FragmentUtil.add(SearchFragment())

    // 71. CoinFlow
    fun showCoinFlow(accountId: String, info: BalanceInfo) =
        FragmentUtil.add(CoinFlowFragment(accountId, info))

    // 72. Security
    fun showSecurity() {
        // The security settings page opens only with a ready session.
        if (!AppUiHelper.ensureSessionReady()) return
        FragmentUtil.add(SecurityFragment())
    }

    // 73. CoinHistory
    fun showCoinHistory(tokenId: String, isBigCoin: Boolean) =
        FragmentUtil.add(CoinHistoryFragment(tokenId, isBigCoin))

    // 74. Services
    fun showServices() = FragmentUtil.add(ServicesFragment())

    // 75. USDTDepositFirst (deposit) or USDWithdraw (withdraw)
    fun showUsdWithdrawOrDeposit(isDeposit: Boolean) {
        // Uses the same gate order as showBuyCryptoWays: the switch tip first, then the session.
        // Both directions share these gates.
        if (DialogUtil.showSwitchTip()) return
        if (!AppUiHelper.ensureSessionReady()) return
        // The flag chooses between two different fragments, not two modes of one.
        if (isDeposit) {
            // Deposit starts at the USDT first-deposit screen and receives no arguments from here.
            FragmentUtil.add(USDTDepositFirstFragment())
        } else {
            // Withdraw opens the USD withdraw screen, also with no arguments.
            FragmentUtil.add(USDWithdrawFragment())
        }
    }

    // 76. AccSubSettings
    fun showAccSubSettings() = FragmentUtil.add(AccSubSettingsFragment())

    // 77. CoinFlowDetail
    fun showCoinFlowDetail(detail: AssetFlowResult.FlowResult) =
        FragmentUtil.add(CoinFlowDetailFragment(detail))

    // 78. Stake
    fun showStake() {
        // The switch tip runs before the session check, exactly as in showBuyCryptoWays and
        // showUsdWithdrawOrDeposit.
        if (DialogUtil.showSwitchTip()) return
        if (!AppUiHelper.ensureSessionReady()) return
        // Reached only when the switch tip returned false and the session is ready.
        FragmentUtil.add(StakeFragment())
    }

    // 79. CoinTransfer
    fun showCoinTransfer(
        fromAccount: String = AppUiHelper.getSpotAccountType(),
        coinName: String = "USDT",
        tokenId: String = "USDT",
        isUsdt: Boolean = true
    ) {
        // Only the switch tip gates transfers; there is no session check here. With no arguments
        // it transfers USDT from the spot account.
        if (DialogUtil.showSwitchTip()) return
        // The four values reach CoinTransferFragment in their declared order. Defaults for any
        // omitted argument are filled in at the call site, so getSpotAccountType runs only when
        // fromAccount is left out.
        FragmentUtil.add(CoinTransferFragment(fromAccount, coinName, tokenId, isUsdt))
    }

    // 80. StakeOrder
    fun showStakeOrder(stakes: List<Stake>) = FragmentUtil.add(StakeOrderFragment(stakes))

    // 81. StakeRecord
    fun showStakeRecord(id: String) = FragmentUtil.add(StakeRecordFragment(id))

    // 82. CoinTransHistory
    fun showCoinTransHistory(accountId: String, tokenId: String) =
        FragmentUtil.add(CoinTransHistoryFragment(accountId, tokenId))

    // 83. TutorialVideo
    fun showTutorialVideo() = FragmentUtil.add(TutorialVideoFragment())

    // 84. Asset
    fun showAsset() = FragmentUtil.add(AssetFragment())
}
