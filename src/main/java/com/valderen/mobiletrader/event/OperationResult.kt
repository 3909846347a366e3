package com.valderen.mobiletrader.event

/**
 * Result record that defaults to failure, code 0 and an empty message.
 */
class OperationResult(
    val success: Boolean = false,
    val code: Int = 0,
    val msg: String = "",
)
