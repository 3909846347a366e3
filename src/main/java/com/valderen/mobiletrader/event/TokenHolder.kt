package com.valderen.mobiletrader.event

/**
 * Keeps a token string private, and the class offers no way to read it.
 */
class TokenHolder(private val token: String)
