package com.valderen.mobiletrader.util

import java.security.MessageDigest

/**
 * Hashing for request signatures and for the passwords and identities sent to the server.
 */
object HashUtils {

    /**
     * SHA-256 of the UTF-8 bytes of text, as 64 lowercase hex digits.
     */
    fun hash(text: String): String {
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
