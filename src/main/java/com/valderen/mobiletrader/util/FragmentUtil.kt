/*
 * Keeps a hand-managed stack of BaseFragment instances alongside the main activity's
 * FragmentManager and drives the fragments' onPause and onResume from it. add pauses the current
 * top, pushes the new fragment and commits an add into main_fragment_container. remove pops the
 * stack only when the fragment is on top, commits the removal, pops the manager's back stack, and
 * about 100 ms later ResumeTopTask resumes the new top or selects tab 0 when the stack is empty.
 * The manager is looked up once and cached; clear drops both the stack and that cache.
 */
package com.valderen.mobiletrader.util

import androidx.fragment.app.FragmentManager
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.fragment.AccountFragment
import com.valderen.mobiletrader.ui.fragment.DiscoverFragment
import com.valderen.mobiletrader.ui.fragment.HomeFragment
import com.valderen.mobiletrader.ui.fragment.WalletFragment
import java.util.Stack

object FragmentUtil {

    private const val TAG = "Andke_fragment_util"

    private var fragmentManager: FragmentManager? = null
    /**
     * The last element is the top. Entries pushed by addToStack have no matching FragmentManager
     * transaction.
     */
    private val backStack = Stack<BaseFragment>()

    val top: BaseFragment?
        get() = if (backStack.isNotEmpty()) backStack[backStack.size - 1] else null

    /**
     * Caches the first manager found, so after clear the next call reads it again from whichever
     * main activity then exists.
     */
    private fun getFM(): FragmentManager {
        if (fragmentManager == null) {
            fragmentManager = AppUiHelper.getMainActivity().supportFragmentManager
        }
        return fragmentManager!!
    }

    // animType 1: play the enter/exit animations
    fun add(target: BaseFragment, animType: Int = 1) {
        // While the app is in the background the call is dropped whole: nothing is pushed, paused
        // or committed.
        if (AppUiHelper.getApp().isBackground) {
            return
        }
        AppLogger.logDebug(TAG, "add(): $target")
        val top = top
        // The previous top is paused before the push, so only the new fragment is treated as
        // active. add never calls onResume on the new fragment itself.
        top?.onPause()
        backStack.add(target)
        val fragmentTransaction = getFM().beginTransaction()
        // The same two animations serve both enter/exit and pop enter/pop exit. Any animType other
        // than 1 commits with no custom animation.
        if (animType == 1) {
            fragmentTransaction.setCustomAnimations(
                R.anim.fragment_enter_anim,
                R.anim.fragment_exit_anim,
                R.anim.fragment_enter_anim,
                R.anim.fragment_exit_anim
            )
        }
        // The back-stack entry is named by the fragment's class name. commitAllowingStateLoss lets
        // the commit run after the activity saved its state, and the change may then be lost on
        // restore.
        fragmentTransaction
            .add(R.id.main_fragment_container, target)
            .addToBackStack(target.javaClass.name)
            .commitAllowingStateLoss()
    }


    /**
     * Changes only the stack, with no transaction, and resumes the new fragment at once.
     */
    fun addToStack(fragment: BaseFragment) {
        AppLogger.logDebug(TAG, "addToStack(): $fragment")
        val top = top
        top?.onPause()
        backStack.add(fragment)
        fragment.onResume()
    }

    fun clear() {
        backStack.clear()
        fragmentManager = null
    }

    /**
     * The loop ends only once the stack is empty, so each refreshCurrent call is expected to take
     * its fragment off the stack.
     */
    fun popAll() {
        while (top != null) {
            val fragment = top
            fragment?.refreshCurrent()
        }
    }

    fun popToHome() {
        if (top == null) {
            return
        }

        // Stops at the first Home, Discover, Wallet or Account fragment on top, or when the stack
        // empties.
        while (top != null
            && top !is HomeFragment
            && top !is DiscoverFragment
            && top !is WalletFragment
            && top !is AccountFragment
        ) {
            val fragment = top
            fragment?.refreshCurrent()
        }
    }

    /**
     * Hides the view only; backStack is left unchanged.
     */
    fun hide(target: BaseFragment) {
        getFM().beginTransaction()
            .hide(target)
            .commitAllowingStateLoss()
    }

    fun logStack() {
        val size = backStack.size
        for (i in 0 until size) {
            AppLogger.logDebug(TAG, i.toString() + ": " + backStack[i])
        }
    }

    fun remove(fragment: BaseFragment, animType: Int = 1) {
        if (AppUiHelper.getApp().isBackground) {
            return
        }
        try {
            val fragmentTransaction = getFM().beginTransaction()
            if (animType == 1) {
                fragmentTransaction.setCustomAnimations(
                    R.anim.fragment_enter_anim,
                    R.anim.fragment_exit_anim,
                    R.anim.fragment_enter_anim,
                    R.anim.fragment_exit_anim
                )
            }

            fragment.onPause()
            // A fragment below the top still leaves the container but stays in backStack.
            if (top == fragment) {
                backStack.pop()
                AppLogger.logDebug(TAG, "remove from stack: $fragment")
            }
            fragmentTransaction.remove(fragment).commitAllowingStateLoss()
            // popBackStack pops the manager's most recent entry and runs asynchronously.
            getFM().popBackStack()

            // The new top is resumed about 100 ms later, on the main handler, not inside this
            // call.
            AppSession.getMainHandler().postDelayed(ResumeTopTask(), 100)
        } catch (e: Exception) {
            AppLogger.logError(TAG, "remove fragment error! message : " + e.message + e)
            // In test mode the error propagates to the caller; otherwise it is only logged.
            if (AppSession.isTestMode()) {
                throw e
            }
        }
    }


    // Resumes the new top fragment, or notifies the main activity once the stack is empty
    private class ResumeTopTask : Runnable {
        override fun run() {
            if (backStack.isNotEmpty()) {
                val fragment = top
                fragment?.onResume()
            } else {
                AppUiHelper.getMainActivity().selectTab(0)
            }
        }
    }
}
