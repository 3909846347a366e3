/*
 * Exercises an asset's page and its full-screen chart under Robolectric, on a 360×800dp screen,
 * against the class-wide local server. Most tests enter through gold(), which starts the app,
 * opens XAUUSD from Home's Hot list and waits for 200 bars in the chart. Every check then reads
 * those bars through bars(), straight from the chart's adapter. assertSpaced ties bar timestamps
 * to the period string. dragPastTheOldestBar feeds the chart a synthetic gesture that makes it
 * load older bars. One test recomputes MACD, KDJ, RSI, the moving averages and Bollinger bands
 * from the closes and compares them with the values stored on each bar.
 */
package com.valderen.mobiletrader.markets

import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.fujianlian.klinechart.KLineChartView
import com.github.fujianlian.klinechart.KLineEntity
import com.valderen.mobiletrader.AppLaunch
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.Users
import com.valderen.mobiletrader.account.Steps
import com.valderen.mobiletrader.adapter.BuySellTraderAdapter
import com.valderen.mobiletrader.network.model.BuySellTrader
import com.valderen.mobiletrader.ui.fragment.AssetDetailFragment
import com.valderen.mobiletrader.ui.fragment.KlineFragment
import com.valderen.mobiletrader.ui.fragment.LoginFragment
import com.valderen.mobiletrader.ui.fragment.NewsListFragment
import com.valderen.mobiletrader.ui.fragment.OrderFragment
import com.valderen.mobiletrader.ui.fragment.WebViewFragment
import com.valderen.mobiletrader.util.FragmentUtil
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

/** An asset's page: quote, K-line with its indicators and periods, order book, news, watch and buy; the full-screen chart. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AssetDetailTest {
    /**
     * Reads the adapter's list on every call, so it sees bars replaced by a period switch or
     * prepended by a drag since the last call.
     */
    private fun bars(): List<KLineEntity> = Ui.find<KLineChartView>(R.id.kline_chart)!!.adapter!!.datas

    private fun dragPastTheOldestBar() {
        val chart = Ui.find<KLineChartView>(R.id.kline_chart)!!
        val t = SystemClock.uptimeMillis()
        // All events share the down time t, which makes them one gesture. The second move jumps to
        // x = 50,000, far past any screen width, so the chart is pulled beyond its oldest bar. The
        // y coordinate stays at 100 throughout.
        for ((dt, action, x) in listOf(Triple(0, MotionEvent.ACTION_DOWN, 10f), Triple(50, MotionEvent.ACTION_MOVE, 300f),
                Triple(100, MotionEvent.ACTION_MOVE, 50_000f), Triple(150, MotionEvent.ACTION_UP, 50_000f))) {
            // The arguments are downTime, eventTime (t plus the step's offset), action, x, y and
            // metaState 0.
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, 100f, 0))
        }
    }

    /** Gold's page, from its row in Home's Hot list, once its first 200 bars are in. */
    private fun gold(): AssetDetailFragment {
        Ui.start()
        // The fragment is returned so that tests can later check by identity (===) that they came
        // back to this same page.
        return Ui.asset("Hot", "XAUUSD").also { Ui.waitFor("the bars") { bars().size == 200 } }
    }

    /** The bars are one period ("15m", "1h"…) apart. */
    private fun assertSpaced(bars: List<KLineEntity>) {
        // Only the first bar's period is parsed. A suffix of h counts hours; any other suffix is
        // taken as minutes. Example: "15m" gives 15 × 60,000 = 900,000 ms, and "1h" gives
        // 3,600,000 ms.
        val ms = bars[0].period.dropLast(1).toLong() * if (bars[0].period.endsWith("h")) 3_600_000L else 60_000L
        // Every neighbouring pair must be exactly one period apart, so any gap or overlap, such as
        // at the join with older bars, fails.
        bars.zipWithNext().forEach { (a, b) -> assertEquals(ms, b.timestamp - a.timestamp) }
    }

    @Test
    fun hotRowOpensTheQuoteChartNewsAndNewsList() {
        Ui.start()
        Ui.asset("Hot", "EURUSD")
        // Waits for both the bars and a news headline before reading anything on the page.
        Ui.waitFor("the quote, bars and news") { bars().size == 200 && Ui.textView("Dollar steadies ahead of central bank meeting") != null }
        assertEquals("Euro / US Dollar", Ui.find<TextView>(R.id.title_left)!!.text.toString())
        // A price must be a $ followed by a number with five decimals. matchEntire returns null on
        // any other text, and the !! then fails the test.
        val price = Regex("\\$(1\\.\\d{5})")
        val sell = price.matchEntire(Ui.find<TextView>(R.id.detail_sell_price)!!.text)!!.groupValues[1].toDouble()
        val buy = price.matchEntire(Ui.find<TextView>(R.id.detail_buy_price)!!.text)!!.groupValues[1].toDouble()
        // The sell price must lie strictly below the buy price.
        assertTrue("$sell < $buy", sell < buy)
        // The bars of the saved period (15 minutes at first), the last one the current one.
        assertSpaced(bars())
        // The newest bar must be less than a day old, so the series reaches the present.
        assertTrue(System.currentTimeMillis() - bars().last().timestamp < 24 * 3_600_000L)

        // A news row opens its article; "more" opens the asset's news page.
        Ui.scrollTo(Ui.textView("Dollar steadies ahead of central bank meeting")!!)
        Ui.tap("Dollar steadies ahead of central bank meeting")
        Steps.page<WebViewFragment>().also {
            Ui.waitFor("the article") { Ui.find<WebView>(R.id.webviewView)?.url == "https://news.example/fx/dollar-steadies" }
        }.requestPage()
        Steps.page<AssetDetailFragment>()
        Ui.tap(Ui.scrollTo(Ui.find<View>(R.id.detail_news_more)!!))
        // The list's own view is kept, so the wait below searches only inside the news page and
        // not the detail page under it.
        val list = Steps.page<NewsListFragment>().requireView()
        Ui.waitFor("the news rows") { Ui.textView("Dollar steadies ahead of central bank meeting", list) != null }
        // A load that fails says so.
        Steps.page<NewsListFragment>().requestPage()
        Steps.page<AssetDetailFragment>()
        // The news endpoint fails only within this block, so the page opened here must show the
        // error.
        AppLaunch.failing("/rest/v1/getNews") {
            Ui.tap(Ui.scrollTo(Ui.find<View>(R.id.detail_news_more)!!))
            Ui.waitFor("the network error") { FragmentUtil.top is NewsListFragment && AppLaunch.screen().contains("Network error, please try again") }
        }
    }

    @Test
    fun chartIndicatorsFollowTheTextbookFormulas() {
        gold()
        val bars = bars()
        val c = bars.map { it.close.toDouble() }
        // The tolerance is relative: 0.1% of the expected value, but never under 0.001. For
        // example, an expected 1,800 allows ±1.8. The bars hold Floats, so an exact match is not
        // expected.
        fun near(what: String, i: Int, expected: Double, actual: Float) =
            assertEquals("$what at bar $i", expected, actual.toDouble(), 1e-3 * max(1.0, abs(expected)))
        // EMAs start at the first close; KDJ's K and D at 50; RSI averages as Wilder did.
        var ema12 = c[0]
        var ema26 = c[0]
        // Replaced at i == 0 by the first DIF, so this start value is never compared.
        var dea = 0.0
        var k = 50.0
        var d = 50.0
        // Build up over the first 14 changes as plain averages before Wilder's smoothing takes
        // over.
        var gain = 0.0
        var loss = 0.0
        // The newest bar is still moving with the quotes; the indicators of the closed ones are checked.
        for (i in 0 until bars.size - 1) {
            if (i > 0) {
                // EMA smoothing factor 2/(n+1): 2/13 for the 12-bar average, 2/27 for the 26-bar
                // one.
                ema12 += (c[i] - ema12) * 2 / 13
                ema26 += (c[i] - ema26) * 2 / 27
                val change = c[i] - c[i - 1]
                // Changes 1 to 14 each add a fourteenth, so at bar 14 gain and loss are the plain
                // means of the first 14 changes. From bar 15 on, the old mean weighs 13/14 and the
                // new change 1/14.
                if (i <= 14) {
                    gain += max(change, 0.0) / 14
                    loss += max(-change, 0.0) / 14
                } else {
                    gain = (gain * 13 + max(change, 0.0)) / 14
                    loss = (loss * 13 + max(-change, 0.0)) / 14
                }
            }
            val dif = ema12 - ema26
            // DEA is the 9-bar EMA of DIF, with factor 2/10, seeded with the first DIF.
            dea = if (i == 0) dif else dea + (dif - dea) * 2 / 10
            near("DIF", i, dif, bars[i].dif)
            near("DEA", i, dea, bars[i].dea)
            // MACD is compared as plain DIF − DEA, with no scaling factor.
            near("MACD", i, dif - dea, bars[i].macd)
            // KDJ needs a full 9-bar window (bars i−8 to i), so it starts at bar 8, with K and D
            // still at their seed of 50.
            if (i >= 8) {
                val high = bars.subList(i - 8, i + 1).maxOf { it.high }.toDouble()
                val low = bars.subList(i - 8, i + 1).minOf { it.low }.toDouble()
                // RSV = (close − low) × 100 / (high − low) over the window. K and D each take one
                // third of the new value. Example: with K = 50 and RSV = 80, K becomes 60, D
                // becomes (100 + 60)/3 ≈ 53.33, and J = 3·60 − 2·53.33 ≈ 73.33.
                k = (2 * k + (c[i] - low) * 100 / (high - low)) / 3
                d = (2 * d + k) / 3
                near("K", i, k, bars[i].k)
                near("D", i, d, bars[i].d)
                near("J", i, 3 * k - 2 * d, bars[i].j)
            }
            // RSI is checked from bar 14, once 14 changes are averaged, as 100 − 100/(1 +
            // gain/loss).
            if (i >= 14) near("RSI", i, 100 - 100 / (1 + gain / loss), bars[i].rsi)
            // From bar 19 a full 20-close window exists for the Bollinger bands. MA5 and MA10 are
            // checked only from here as well.
            if (i >= 19) {
                val window = c.subList(i - 19, i + 1)
                val mb = window.average()
                // The population standard deviation: the squared deviations are divided by 20, not
                // 19.
                val sd = sqrt(window.sumOf { (it - mb) * (it - mb) } / 20)
                near("MA5", i, c.subList(i - 4, i + 1).average(), bars[i].ma5)
                near("MA10", i, c.subList(i - 9, i + 1).average(), bars[i].ma10)
                near("BOLL mid", i, mb, bars[i].mb)
                // The bands lie two standard deviations above and below the 20-bar mean.
                near("BOLL up", i, mb + 2 * sd, bars[i].up)
                near("BOLL down", i, mb - 2 * sd, bars[i].dn)
            }
        }
    }

    @Test
    fun periodTabAndDraggingBackLoadTheirBars() {
        gold()
        Ui.tap("1H")
        // Both conditions are needed, because the 15-minute list it replaces also holds 200 bars.
        Ui.waitFor("hourly bars") { bars().size == 200 && bars().all { it.period == "1h" } }
        assertSpaced(bars())
        // The newest timestamp is kept to show that prepending older bars leaves the right end
        // unchanged.
        val newest = bars().last().timestamp
        // Dragging the chart past its oldest bar loads the 200 before it, joined without a gap.
        dragPastTheOldestBar()
        Ui.waitFor("the older bars") { bars().size == 400 }
        assertSpaced(bars())
        assertEquals(newest, bars().last().timestamp)
        // The indicators are computed again over the joined series.
        assertEquals(bars().subList(196, 201).map { it.close.toDouble() }.average(), bars()[200].ma5.toDouble(), 1e-2)

        // More, at the end of the period row, opens the other periods.
        assertTrue(AppLaunch.onScreen(Ui.find<View>(R.id.kline_time_more)!!))
        Ui.tap(Ui.find<View>(R.id.kline_time_more)!!)
        Ui.tap("30m")
        Ui.waitFor("30-minute bars") { bars().size == 200 && bars().all { it.period == "30m" } }
        assertSpaced(bars())
    }

    @Test
    fun cryptoPageShowsTheOrderBookAndTheTokensIntroduction() {
        Ui.start()
        Ui.asset("Crypto", "BTCUSDT")
        val book = Ui.find<RecyclerView>(R.id.detail_buy_sell)!!
        // Waits for at least 10 order-book rows and 200 bars before reading either.
        Ui.waitFor("the order book and bars") { (book.adapter?.itemCount ?: 0) >= 10 && bars().size == 200 }
        val rows = (book.adapter as BuySellTraderAdapter).items.map { it.item as BuySellTrader }
        val bids = rows.map { it.buyPrice.toDouble() }
        val asks = rows.map { it.sellPrice.toDouble() }
        // Bids must be non-increasing and asks non-decreasing, so the first of each is the best
        // price. The best bid must lie below the best ask.
        assertEquals(bids.sortedDescending(), bids)
        assertEquals(asks.sorted(), asks)
        assertTrue("$bids / $asks", bids.first() < asks.first())
        Ui.waitFor("the introduction") { Ui.find<TextView>(R.id.token_name)?.text?.toString() == "Bitcoin" }
        assertEquals("https://bitcoin.example", Ui.find<TextView>(R.id.token_website)!!.text.toString())
        // A period's snapshot, answered at once after the last push, replaces the bars; so in full screen.
        Ui.tap("4H")
        // Checking the period too tells the 4-hour bars apart from the 200 bars already shown.
        Ui.waitFor("4-hour bars") { bars().size == 200 && bars().all { it.period == "4h" } }
        Ui.tap(Ui.find<View>(R.id.kline_full_screen)!!)
        Steps.page<KlineFragment>()
        // The full-screen crypto chart has its own period buttons. This one is expected to load
        // daily bars.
        Ui.tap(Ui.find<View>(R.id.kline_crypto_period_4)!!)
        Ui.waitFor("daily bars") { bars().size == 200 && bars().all { it.period == "1d" } }
    }

    @Test
    fun fullScreenChartShowsTheBarsAndSwitchesPeriod() {
        val detail = gold()
        // Read before going full screen, to show that the full-screen chart opens on the same
        // period.
        val period = bars()[0].period
        assertTrue(AppLaunch.onScreen(Ui.find<View>(R.id.kline_full_screen)!!))
        Ui.tap(Ui.find<View>(R.id.kline_full_screen)!!)
        Steps.page<KlineFragment>()
        Ui.waitFor("the full-screen bars") { bars().size == 200 }
        assertEquals("Gold", Ui.find<TextView>(R.id.kline_asset_name)!!.text.toString())
        // The full-screen page asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Ui.main.requestedOrientation)
        assertEquals(period, bars()[0].period)
        assertSpaced(bars())
        Ui.tap(Ui.find<View>(R.id.kline_period_candle)!!)
        Ui.waitFor("1-minute bars") { bars().size == 200 && bars().all { it.period == "1m" } }
        assertSpaced(bars())
        // Older bars load when dragged to, also after the bars are loaded afresh (the line of the same period).
        dragPastTheOldestBar()
        Ui.waitFor("the older bars") { bars().size == 400 }
        // The line view reloads 200 bars of the same period, dropping the 400. The second drag
        // shows that older bars still load on the fresh list.
        Ui.tap(Ui.find<View>(R.id.kline_period_line)!!)
        Ui.waitFor("the line's bars") { bars().size == 200 }
        dragPastTheOldestBar()
        Ui.waitFor("the older bars again") { bars().size == 400 }
        Ui.tap(Ui.find<View>(R.id.kline_close)!!)
        // Identity, not type: the very fragment gold() returned must be back on top.
        Ui.waitFor("back on the asset's page") { FragmentUtil.top === detail }
    }

    @Test
    fun watchStarAndBuyForASignedInUser() {
        Ui.start()
        // signIn returns the user's email, used below to find the user in the server's store.
        val email = Users.signIn()
        Ui.asset("Hot", "XAUUSD")
        Ui.waitFor("the quote") { bars().size == 200 }
        Ui.tap(Ui.find<View>(R.id.title_right)!!)
        Ui.waitFor("added") { Steps.toast() == Steps.string(R.string.watchlist_add) }
        // After the star tap, the user's watch set in the store must hold exactly this asset's id.
        assertEquals(setOf("1004"), synchronized(AppLaunch.server!!.store) { AppLaunch.server!!.store.userByEmail(email)!!.real.watch.toSet() })
        Ui.tap(Ui.scrollTo(Ui.find<View>(R.id.detail_buy)!!))
        Steps.page<OrderFragment>()
    }

    @Test
    fun sellAsAGuestAsksForLogin() {
        val detail = gold()
        Ui.tap(Ui.scrollTo(Ui.find<View>(R.id.detail_sell)!!))
        // A guest's sell tap lands on the Login page. Leaving it must return to the same asset
        // page.
        Steps.page<LoginFragment>().requestPage()
        Ui.waitFor("back on the asset's page") { FragmentUtil.top === detail }
        // So does an order on a demo coin, whose status needs a session.
        Ui.asset("Crypto contracts", "BTC-PERP-BUSDT")
        // The buy tap on this contract asset must also send a guest to Login.
        Ui.tap(Ui.scrollTo(Ui.find<View>(R.id.detail_buy)!!))
        Steps.page<LoginFragment>()
    }

    @After
    fun closeApp() = Ui.close()

    companion object {
        // One server serves all tests of the class, and each test's app is closed after it by
        // closeApp.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppLaunch.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppLaunch.stopServer()
    }
}
