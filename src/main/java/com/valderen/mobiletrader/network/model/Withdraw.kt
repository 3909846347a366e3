package com.valderen.mobiletrader.network.model

/**
 * Collects the fields of a withdrawal request, including its verification codes and fund password,
 * all as empty-string defaults.
 */
class Withdraw {
    var address = ""
    var tag = ""//额外标签
    var chainType = ""
    var tokenId = ""
    var minerFee: String = ""
    var quantity = ""
    var gaCode = ""
    var emailCode = ""
    var phoneCode = ""
    var fundPwd=""//资金密码
}
