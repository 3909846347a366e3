/*
 * Filters Android log calls through one shared level: each method writes only when the level is at
 * or below its own threshold (verbose 1, debug 2, info 3, error 5). applyDebugMode sets the level
 * from the session flag, so calls made before it use the default.
 */
package com.valderen.mobiletrader.common

import android.util.Log
import com.valderen.mobiletrader.core.AppSession

object AppLogger {
    // Level 1 prints every message; the default 4 prints errors only
    private var logLevel = 4

    fun logDebug(tag: String, content: String?) {
        if (logLevel <= 2) {
            // A null message is written as the text "null".
            Log.d(tag, content.toString())
        }
    }

    fun logError(tag: String, msg: String) {
        if (logLevel <= 5) {
            Log.e(tag, msg)
        }
    }

    fun logInfo(tag: String, content: String?) {
        if (logLevel <= 3) {
            Log.i(tag, content.toString())
        }
    }

    fun logVerbose(tag: String, content: String?) {
        if (logLevel <= 1) {
            Log.v(tag, content.toString())
        }
    }

    fun applyDebugMode() {
        logLevel = if (AppSession.isLogEnabled()) {
            1
        } else {
            4
        }
    }
}
