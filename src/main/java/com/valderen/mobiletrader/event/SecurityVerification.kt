package com.valderen.mobiletrader.event

/**
 * Bundles a type number with the gaCode, emailCode, smsCode and fundPwd strings.
 */
class SecurityVerification(
    val type: Int,
    val gaCode: String,
    val emailCode: String,
    val smsCode: String,
    val fundPwd: String,
)
