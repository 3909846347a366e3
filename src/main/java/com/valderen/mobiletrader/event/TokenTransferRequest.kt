package com.valderen.mobiletrader.event

/**
 * Groups an account id, a token id and an amount, all kept as strings.
 */
class TokenTransferRequest(
    val accountId: String,
    val tokenId: String,
    val amount: String,
)
