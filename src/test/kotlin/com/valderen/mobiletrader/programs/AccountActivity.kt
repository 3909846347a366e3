package com.valderen.mobiletrader.programs

import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.server.Transfer
import com.valderen.mobiletrader.server.User
import com.valderen.mobiletrader.server.nextId

/**
 * The account activity that referral, bonus, staking and mining derive from, made by test-only calls into the
 * stand-in server (the deposit and order screens are tested in their own areas): a friend signs up with a
 * referral code, a deposit passes the stand-in's review, a trade opens and closes through its own order code.
 */
object AccountActivity {
    private val server get() = AppLaunch.server!!

    private fun user(email: String) = server.store.userByEmail(email)!!

    /** A friend signs up with [email]'s referral code and confirms; returns the friend's e-mail. */
    fun friendOf(email: String): String = synchronized(server.store) {
        val friend = User(nextId(), "friend" + System.nanoTime() + "@mail.example", "Passw0rd!", user(email))
        friend.verified = true
        server.store.users[friend.userId] = friend
        friend.email
    }

    /** [amount] USDT arrive in [email]'s USD wallet (the real finance account) and pass the stand-in's review. */
    fun deposit(email: String, amount: Double) {
        val x = Transfer("USDT", "TRC20", amount, amount, false, "", wallet = true)
        synchronized(server.store) {
            x.status = 1
            user(email).real.transfers += x
        }
        check(AppLaunch.runUntil(5_000) { synchronized(server.store) { x.status == 2 } }) { "deposit not reviewed" }
    }

    /** [email] buys [lot] EURUSD on the real account and closes the position. */
    fun trade(email: String, lot: Double = 0.1) = synchronized(server.store) {
        val a = user(email).real
        server.trading.closeFinance(a, server.trading.placeFinance(a, server.market.get("1001"), 1, 1, lot, 100.0, 0.0, 0.0, 0.0), 1)
    }

    /** [amount] [token] are moved into [email]'s account of type [acct] (as the transfer page does). */
    fun transferIn(email: String, acct: String, amount: Double, token: String = "USDT") = synchronized(server.store) {
        user(email).real.credit(acct, token, amount, "Transfer")
    }
}
