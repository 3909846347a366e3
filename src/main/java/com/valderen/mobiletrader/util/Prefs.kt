/*
 * Wraps the app's default SharedPreferences, which are opened on first use. Reads go straight to
 * the preferences. Each put goes through one shared Editor and calls apply, which updates memory
 * at once and writes to disk asynchronously.
 */
package com.valderen.mobiletrader.util

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.valderen.mobiletrader.common.AppUiHelper

object Prefs {

    private val prefsLazy = lazy { PreferenceManager.getDefaultSharedPreferences(AppUiHelper.getApp()) }

    /**
     * Created once and reused for every put. Each apply commits whatever is pending on it,
     * including earlier puts.
     */
    private val editorLazy = lazy { prefs.edit() }

    private val prefs: SharedPreferences
        get() {
            return prefsLazy.value
        }

    private val editor: SharedPreferences.Editor
        get() {
            return editorLazy.value
        }

    /**
     * The default is returned only when the key is absent. A stored value of another type makes
     * SharedPreferences throw ClassCastException.
     */
    fun getInt2(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }

    fun getLong2(key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }

    /**
     * Returns null when the key is absent and no default is given.
     */
    fun getString2(key: String, defValue: String? = null): String? {
        return prefs.getString(key, defValue)
    }

    fun getBoolean2(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    fun putInt2(key: String, value: Int) {
        editor.putInt(key, value).apply()
    }

    fun putLong2(key: String, value: Long) {
        editor.putLong(key, value).apply()
    }

    /**
     * Only non-null values can be stored here, so a key can't be cleared to null through this
     * method.
     */
    fun putString2(key: String, value: String) {
        editor.putString(key, value).apply()
    }

    fun putBoolean2(key: String, value: Boolean) {
        editor.putBoolean(key, value).apply()
    }

    // The names under which some callers use getString2 and putString2.
    fun getString(key: String, defValue: String? = null) = getString2(key, defValue)
    fun putString(key: String, value: String) = putString2(key, value)
}
