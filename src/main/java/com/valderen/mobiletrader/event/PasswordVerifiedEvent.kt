package com.valderen.mobiletrader.event

/**
 * The login password was checked (VerifyPwdFragment, on the way to turning the fingerprint unlock on): the
 * fingerprint setting is asked for next, so it is the event the security page shows the fingerprint dialog on.
 */
typealias PasswordVerifiedEvent = EmptyModelT
