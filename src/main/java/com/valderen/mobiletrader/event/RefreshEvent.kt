package com.valderen.mobiletrader.event

/**
 * A step is done and its pages close: the name IDUploadFragment posts after an upload and ForgotPwdFragment
 * waits for; the ID pages wait for it as EmptyModelF, and ResetPwdFragment posts it as EmptyModelF once the new
 * password is set, so both names are that one class.
 */
typealias RefreshEvent = EmptyModelF
