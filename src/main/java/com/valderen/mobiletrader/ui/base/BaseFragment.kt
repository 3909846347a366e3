/*
 * Base for pages hosted in MainActivity. It registers each page on the default EventBus in
 * onCreateView and unregisters it in onDestroy. It also sorts the raw asset id into a product
 * type, keeps a page counter for load-more and refresh, and shows an error view inflated from a
 * ViewStub. Status and navigation bar changes are always built on the host activity's uiFlags.
 * onResume requests data and reports visibility only when AppUiHelper names this page as current,
 * and onPause cancels socket requests for that page. The detached flag, set in onDetach, is
 * exposed under many alias names.
 */
package com.valderen.mobiletrader.ui.base

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.parseInt as toIntSafe
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.interfaces.OnLoadMoreListener
import com.valderen.mobiletrader.interfaces.OnRefreshAdapter
import com.valderen.mobiletrader.network.model.WSBHEXResult
import com.valderen.mobiletrader.network.model.WSResult
import com.valderen.mobiletrader.request.WebSocketManager
import com.valderen.mobiletrader.request.WebSocketManager2
import com.valderen.mobiletrader.ui.activity.MainActivity
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.ui.widget.MexRecyclerView
import com.valderen.mobiletrader.ui.widget.MexRefreshLayout
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.util.PermissionHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseFragment : Fragment() {

    /**
     * Subclasses assign these two; enableLoadAndRefresh and stopRefreshing do nothing while they
     * are null.
     */
    var refreshLayout: MexRefreshLayout? = null

    var recyclerView: MexRecyclerView? = null

    private var rootView: View? = null
    /**
     * Set in onDetach and not cleared anywhere in this class; onLoadError returns early once it is
     * set.
     */
    private var detached = false
    /**
     * Set when loadWhenVisible runs while another page is current; onResume calls loadWhenVisible
     * again when this is set.
     */
    private var pendingReload = false

    private var errorView: View? = null

    open fun isImmersive(): Boolean = immersive

    open fun isTranslucentNav(): Boolean = translucentNav

    /**
     * Stays FINANCE until setAssetId reclassifies it.
     */
    private var assetType = TradeConstants.ProductType.FINANCE
    val isNonFinance: Boolean
        get() = assetType != TradeConstants.ProductType.FINANCE

    val isContract: Boolean
        get() = assetType == TradeConstants.ProductType.CONTRACT

    val isCrypto: Boolean
        get() = assetType == TradeConstants.ProductType.CRYPTO

    open var categoryId = 0

    open var assetCode: String = ""

    open var currencySymbol = "$"

    var contractAssetId: String = ""
    var decimals = 2

    private var immersive = false
    private var translucentNav = false

    /**
     * Kept as a Lazy object so AppUiHelper.getMainActivity is first called when a bar or window
     * method needs the host, not at construction.
     */
    private val mainActivityLazy = lazy { AppUiHelper.getMainActivity() }

    protected val mainActivity: MainActivity by mainActivityLazy

    /**
     * Starts at 1. nextPage increments it, resetPage sets it back to 1, and onLoadError steps it
     * back one: a failed load of page 3 leaves 2, while page 1 stays 1.
     */
    var pageNumber = 1
        private set

    /**
     * Returns false, so the touch still reaches the view's own handling; the keyboard is only
     * hidden on the initial press.
     */
    private val onRootTouch = View.OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) AppUiHelper.hideKeyboard()
        return@OnTouchListener false
    }

    open fun onPageVisible() {}

    open fun onPageHidden() {}

    open fun onWsData(data: WSResult) {}

    open fun onBhexData(data: WSBHEXResult) {}

    open fun onLoadError() {
        if (detached) return
        stopRefreshing()
        if (pageNumber > 1) pageNumber -= 1
    }

    /**
     * The ping is sent only for a positive categoryId, while pending WebSocketManager requests are
     * cancelled in every case.
     */
    fun resetDataCaches() {
        if (categoryId > 0) {
            WebSocketManager2.sendPing()
        }
        WebSocketManager.instance.cancelAll()
    }

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * A page that is not current is hidden and marked to retry from onResume instead of refreshing
     * now.
     */
    fun loadWhenVisible() {
        if (AppUiHelper.getCurrentFragment() == this) {
            refreshCurrent()
        } else {
            pendingReload = true
            FragmentUtil.hide(this)
        }
    }

    /**
     * This replaces the decor view flags with the activity's base flags plus the optional light
     * flag, so it also clears flags set by setNavBarHidden. For example, light=false gives just
     * mainActivity.uiFlags.
     */
    fun setLightStatusBar(light: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        mainActivity.window.decorView.systemUiVisibility =
            mainActivity.uiFlags or (if (light) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
    }

    fun isDetachedFlag(): Boolean {
        return detached
    }

    /**
     * Registration happens on every view creation, while unregistering happens in onDestroy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        EventBus.getDefault().register(this)
        return createView(inflater, container, savedInstanceState)
    }

    /**
     * Each flag only adds a listener and enables the feature; passing false leaves any earlier
     * setting in place.
     */
    fun enableLoadAndRefresh(enableLoad: Boolean, enableRefresh: Boolean) {
        if (enableLoad) {
            recyclerView?.setLoadMoreEnable(true)
            recyclerView?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    nextPage()
                }
            })
        }
        if (enableRefresh) {
            refreshLayout?.setRefreshSwitch(true)
            refreshLayout?.setOnRefreshListener(object : OnRefreshAdapter() {
                override fun onRefresh() {
                    resetPage()
                }
            })
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // A clickable root consumes taps on its empty areas, so they do not fall through to a page
        // underneath.
        view.isClickable = true
        // A page pushed over another (FragmentUtil.add) hides it where its layout gives no background.
        if (id == R.id.main_fragment_container && view.background == null) view.setBackgroundResource(R.color.white)
        rootView?.isFocusableInTouchMode = true
        // Together with focusable-in-touch-mode, any press on the page background hides the soft
        // keyboard through onRootTouch.
        rootView?.setOnTouchListener(onRootTouch)
    }

    override fun onResume() {
        super.onResume()
        // Skipped until onViewCreated has stored a view.
        if (rootView == null) return
        if (pendingReload) loadWhenVisible()
        // Data is requested and the page is told it is visible only when it is the current page;
        // the status bar style follows isImmersive.
        if (AppUiHelper.getCurrentFragment() == this) {
            requestData()
            onPageVisible()
            setLightStatusBar(isImmersive())
        }
        if (isTranslucentNav()) {
            mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    @Subscribe
    open fun onEvent(event: Any?) {}

    fun setNavBarHidden(hidden: Boolean) {
        // Recorded so isImmersive reports the hidden state, which onResume and onPause use to
        // choose the status bar style.
        immersive = hidden
        mainActivity.window.decorView.systemUiVisibility = if (hidden) {
            mainActivity.uiFlags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            mainActivity.uiFlags
        }
    }

    override fun onPause() {
        super.onPause()
        AppUiHelper.hideKeyboard()
        // Only the current page cancels socket traffic, so pausing a page that is hidden in the
        // background leaves the current page's requests alone.
        if (AppUiHelper.getCurrentFragment() == this) resetDataCaches()
        if (isImmersive()) setLightStatusBar(false)
        if (isTranslucentNav()) {
            mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        detached = true
    }

    fun setAssetId(assetIdRaw: String) {
        // An id for which toIntSafe gives a positive number is FINANCE. Otherwise an id containing
        // "-" is CONTRACT, and anything else is CRYPTO. contractAssetId keeps the raw id for the
        // two non-finance types and is emptied for FINANCE.
        assetType = when {
            assetIdRaw.toIntSafe() > 0 -> TradeConstants.ProductType.FINANCE
            assetIdRaw.contains("-") -> TradeConstants.ProductType.CONTRACT
            else -> TradeConstants.ProductType.CRYPTO
        }
        contractAssetId = if (assetType == TradeConstants.ProductType.FINANCE) "" else assetIdRaw
    }

    fun stopRefreshing() {
        refreshLayout?.apply { setRefreshing(false) }
    }

    fun showError(message: String? = null, transparent: Boolean = false, background: Drawable? = null) {
        // The first call inflates the stub. ViewStub.inflate takes the stub out of the hierarchy,
        // so a later lookup returns null, the cast throws, and the catch finds the layout by
        // R.id.error_layout.
        try {
            errorView = (rootView?.findViewById<View>(R.id.common_error_view) as ViewStub).inflate()
        } catch (e: Exception) {
            errorView = rootView?.findViewById(R.id.error_layout)
        }
        if (errorView == null) return
        val messageView = view?.findViewById<TextView>(ViewIds.errorMessage)
        if (messageView == null) return
        // A null or empty message keeps whatever text the view already shows.
        if (!message.isNullOrEmpty()) {
            messageView.text = message
        }
        // transparent wins over background; with neither, the view keeps its current background.
        if (transparent) {
            errorView?.setBackgroundColor(Color.TRANSPARENT)
        } else if (background != null) {
            errorView?.background = background
        }
        errorView?.show()
    }

    fun showEmptyMessage(message: String? = null) = showError(message)

    fun showEmptyView(background: Drawable? = null) = showError(background = background)

    fun hideError() {
        errorView?.hide()
    }

    fun showPermissionDialog(content: String?) {
        AlertDialogView().apply {
            // Null or empty content falls back to the default permission-denied text.
            setContent(content?.ifEmpty { null } ?: AppUiHelper.getText(R.string.alert_perm_denied))
            setRightButtonText(AppUiHelper.getText(R.string.go_setting))
            show()
            setListener(object : OnAlertDialogBtnClickListener {
                override fun onRightClick() {
                    PermissionHelper.openAppSettings(mainActivity, true)
                }
                override fun onLeftClick() {}
            })
        }
    }

    open fun requestData() {
        // An assetCode of "0" skips the subscription, while the default empty code still
        // subscribes.
        if (assetCode != "0") WebSocketManager2.subscribe(categoryId, assetCode)
    }

    fun requestFirstPage() {
        WebSocketManager2.subscribe(categoryId, "", 1)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun setLandscape(landscape: Boolean) {
        if (landscape) {
            mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun setFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            mainActivity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    open fun requestPage() {
        // FragmentUtil.remove on this page; finishFragment and goBack route here, so an override
        // changes all three.
        FragmentUtil.remove(this)
    }

    fun refreshCurrent() {
        FragmentUtil.remove(this, 0)
    }

    open fun nextPage() {
        pageNumber++
    }

    open fun resetPage() {
        pageNumber = 1
    }

    fun applyTopMargin(v: View) {
        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = AppUiHelper.getNavBarHeight()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view, so they are dropped before a new view is
        // created.
        clearViewCache()
    }

    /**
     * Like setLightStatusBar, for the navigation bar: light draws dark navigation buttons.
     */
    fun setLightNavBar(light: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        mainActivity.window.decorView.systemUiVisibility =
            mainActivity.uiFlags or (if (light) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else 0)
    }

    /**
     * requireView throws IllegalStateException when the page has no view.
     */
    fun <T : View> findViewById(@IdRes id: Int): T = requireView().findViewById(id)

    /**
     * Keyed by view id; filled by findViewCached and emptied in onDestroyView.
     */
    private val viewCache = HashMap<Int, View>()

    /**
     * Looks an id up in this page's view once and keeps what it finds until the view is destroyed;
     * a miss is not kept.
     */
    open fun findViewCached(viewId: Int): View? =
        viewCache[viewId] ?: view?.findViewById<View>(viewId)?.also { viewCache[viewId] = it }

    open fun clearViewCache() = viewCache.clear()

    open fun findCachedView(id: Int): View? = findViewCached(id)

    open fun clearFindViewCache() = clearViewCache()

    /** Closes this page, as the back button does. */
    fun finishFragment() = requestPage()

    fun goBack() = requestPage()

    /** Spot crypto, the kind traded on an order book. */
    fun isTradable() = isCrypto

    /** The activity hosting every page. */
    val hostActivity: MainActivity
        get() = mainActivity

    // The names subclasses use for the detached flag, mostly as handleResponse's second argument.
    fun isViewDestroyed() = isDetachedFlag()
    fun isDetachedState() = isDetachedFlag()
    fun isDestroyed() = isDetachedFlag()
    fun isFragmentDetached() = isDetachedFlag()
    fun isPageClosed() = isDetachedFlag()
    @get:JvmName("pageClosed") val isPageClosed get() = isDetachedFlag()
    fun isPageDestroyed() = isDetachedFlag()
    @get:JvmName("pageDestroyed") val isPageDestroyed get() = isDetachedFlag()
    fun responseContext() = isDetachedFlag()
    fun getResponseOwner() = isDetachedFlag()
    fun responseHost() = isDetachedFlag()
    fun getHostContext() = isDetachedFlag()
    fun hostActivity() = isDetachedFlag()
    val baseActivity get() = isDetachedFlag()
    @get:JvmName("hostContextValue") val hostContext get() = isDetachedFlag()
    val isPageHidden get() = isDetachedFlag()
    fun isPageActive() = !isDetachedFlag()
    val isPageVisible get() = !isDetachedFlag()
    val isShowing get() = !isDetachedFlag()
    fun isFragmentVisible() = !isDetachedFlag()

    // The Java-style accessor forms in which subclasses use these properties.
    fun mainActivity() = mainActivity
    @JvmName("mainActivityValue") fun getMainActivity() = mainActivity
    @JvmName("decimalsValue") fun getDecimals() = decimals
    @JvmName("decimalsSet") fun setDecimals(n: Int) { decimals = n }
    @JvmName("recyclerViewValue") fun getRecyclerView() = recyclerView
    @JvmName("recyclerViewSet") fun setRecyclerView(view: MexRecyclerView?) { recyclerView = view }
    @JvmName("refreshLayoutSet") fun setRefreshLayout(layout: MexRefreshLayout?) { refreshLayout = layout }
}
