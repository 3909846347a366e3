package com.valderen.mobiletrader.util

/**
 * The text captcha: the server sends its code, the app draws it and compares the user's input with it.
 */
object CodeUtil {

    /**
     * The server's captcha code without surrounding whitespace, or null when there is none.
     */
    fun normalize(code: String?): String? {
        return code?.trim()?.takeIf { it.isNotEmpty() }
    }
}
