/*
 * Lets the user choose the app language from a list of RTextView rows whose tags hold language
 * codes. Picking a row moves the check icon to it, applies the language through
 * AppUtils.setLanguage and re-reads the title. The language in effect when the page opened is kept
 * in currentLanguage. requestPage compares it with the session language and asks the main activity
 * to refresh when the two differ.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.AppUtils

class LanguageFragment : BackNavFragment(), View.OnClickListener {

    private var selectedLanguageView: RTextView? = null
    private val checkIcon by lazy {
        AppUiHelper.getDrawable(R.drawable.icon_check_green)
    }

    private var currentLanguage: String = ""

    /**
     * Moves the check icon to the row tagged with language and gives the previous row the
     * placeholder icon. When no tag matches, nothing changes. Every child must be an RTextView or
     * the cast fails.
     */
    private fun selectLanguageView(language: String) {
        val llList = findViewById<LinearLayout>(ViewIds.languageList)
        for (i in 0 until llList.childCount) {
            val rtvLanguage = llList.getChildAt(i) as RTextView
            if (language == rtvLanguage.tag.toString()) {
                rtvLanguage.setIcon(checkIcon)
                selectedLanguageView?.setIcon(AppUiHelper.getPlaceholderIcon())
                selectedLanguageView = rtvLanguage
                break
            }
        }
    }

    private fun applyLanguage(language: String?) {
        if (language == null) {
            return
        }
        selectLanguageView(language)
        AppUtils.instance.setLanguage(language)
        // The title is read again after setLanguage.
        setTitle(AppUiHelper.getString(R.string.language))
    }

    override fun requestPage() {
        super.requestPage()
        val language = AppSession.instance.language
        // An empty session language means none was ever chosen, so there is nothing to compare.
        if (language.isEmpty()) {
            return
        }
        if (currentLanguage != language) {
            AppUiHelper.getMainActivity().refreshLanguage()
        }
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_language, null)
    }

    override fun onClick(view: View?) {
        // A tap on the row already checked is ignored, as are throttled taps.
        if (AppUiHelper.isThrottled(LanguageFragment::class.java.simpleName) || selectedLanguageView == view) {
            return
        }
        applyLanguage(view?.tag?.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getString(R.string.language))
        setTopMargin(20)
        val llList = findViewById<LinearLayout>(ViewIds.languageList)
        for (i in 0 until llList.childCount) {
            llList.getChildAt(i).setOnClick(this)
        }
        currentLanguage = AppSession.instance.language
        // With no saved choice, the device locale tag is used if it is one of the supported codes;
        // otherwise the first supported code is used.
        if (currentLanguage.isEmpty()) {
            currentLanguage = AppUiHelper.getLocaleTag()
            if (AppUiHelper.getLocaleCodes().contains(currentLanguage) == false) {
                currentLanguage = AppUiHelper.getLocaleCodes()[0]
            }
        }
        selectLanguageView(currentLanguage)
    }
}
