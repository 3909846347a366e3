/*
 * Holds the signed-in account's profile, verification flags and balance figures as mutable fields
 * with defaults, so a new instance can be read before any data is filled in.
 */
package com.valderen.mobiletrader.network.model

import com.valderen.mobiletrader.common.normalizePercent
class User {
    var userId: String? = ""
    var name: String? = ""
    var token: String? = ""
    var email: String? = ""
    var ema_xx_il: String? = ""
    var telephone: String? = ""
    var dataGot = false
    var marginLevel: String = ""
        set(value) {
            // Each ".0%" becomes "%" before normalizePercent runs, e.g. "150.0%" becomes "150%",
            // and every value assigned goes through this step.
            field = normalizePercent(value.replace(".0%", "%"))
        }

    var hasBindGoogle = false
    var hasBindPhone = false
    var googleValidate = false
    var phoneValidate = false
    var registered: Boolean = false
    var totalBalance = 0F//账户金额
    var availableMargin = 0F //可用保证金
    var verifyInfoGot = false

    var cryptoTradePasswdState = -2
    var rewardAmt: String? = ""
    var referralRate = 0.3f//奖励比例30%
    var referralBonus = 20.0f//佣金20
}
