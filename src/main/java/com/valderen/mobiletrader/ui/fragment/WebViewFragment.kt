/*
 * Hosts a WebView that loads the given url with JavaScript and DOM storage on, at a fixed text
 * zoom and in the app's chosen locale. Back presses come through requestPage, which first steps
 * back through the page history and only leaves the screen once that history is used up or the top
 * bar back button was pressed. Page file inputs are routed through onShowFileChooser to an image
 * picker, and the picked Uri comes back through onActivityResult to the stored callback. Pages
 * opened under the buy-bitcoin path need a confirmation dialog before leaving.
 */
package com.valderen.mobiletrader.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.annotation.RequiresApi

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper.isNetworkConnected
import com.valderen.mobiletrader.common.AppUiHelper.permissionDeniedTip
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.startsWithIgnoreCase
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.event.PermissionGrant
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.AlertDialogView
import com.valderen.mobiletrader.util.AppUtils

class WebViewFragment(private val url: String, val title: String?) : BackNavFragment() {

  /**
   * Request code passed to the image picker and matched again in onActivityResult.
   */
  private val fileChooserRequestCode = 102

  /**
   * Set by onShowFileChooser and answered from onActivityResult, so the page's file input waits
   * until the picker returns.
   */
  private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
  /**
   * Set only by the top bar back button, which makes requestPage leave the screen even when the
   * WebView can still go back.
   */
  private var exitRequested = false
  /**
   * Starts true so that leaving without a dialog works even when onViewCreated returns early
   * without network; it is set to false only for buy-bitcoin pages.
   */
  private var exitConfirmed = true

  private fun openFileChooser() {
    AppUtils.pickImage(this, fileChooserRequestCode)
  }

  override fun requestPage() {
    // The dialog is checked before the history step, so on a buy-bitcoin page even an in-page back
    // press asks first; confirming sets the flag and re-enters this method, and the left button
    // leaves everything as it was.
    if (!exitConfirmed) {
      val dlg = AlertDialogView()
      dlg.setContent(com.valderen.mobiletrader.common.AppUiHelper.getText(R.string.exit_buy_crypto_confirm))
      dlg.setListener(object : OnAlertDialogBtnClickListener {
        override fun onRightClick() {
          exitConfirmed = true
          requestPage()
        }

        override fun onLeftClick() {
        }
      })
      dlg.show()
      return
    }
    val webView = view?.findViewById<WebView>(ViewIds.webviewView)
    // Loading is stopped before going back or leaving, so the page that was still loading does not
    // go on drawing.
    webView?.stopLoading()

    // Navigate back inside the page history unless the top bar back button was pressed
    if (!exitRequested && webView != null && webView.canGoBack()) {
      webView.goBack()
    } else {
      AppUtils.setLanguageChanged(true)
      super.requestPage()
    }
  }

  override fun createContentView(): View {
    return View.inflate(mainActivity, R.layout.fragment_webview, null)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // A cancelled pick passes null so the page's file input is told the chooser closed with no
    // file.
    if (resultCode != Activity.RESULT_OK) {
      fileChooserCallback?.onReceiveValue(null)
      return
    }

    if (requestCode == fileChooserRequestCode) {
      val result = data?.data ?: return
      fileChooserCallback?.onReceiveValue(arrayOf(result))
    }
  }

  override fun onEvent(event: Any?) {
    when (event) {
      is PermissionGrant -> {
        // Only the storage permission result is acted on here; granting it opens the picker and
        // refusing it shows the denied tip.
        if (event.permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
          if (event.isGranted) {
            openFileChooser()
          } else {
            showPermissionDialog(permissionDeniedTip())
          }
        }
      }
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Without a network the fragment leaves at once through requestPage, before any WebView setup
    // or load.
    if (!isNetworkConnected()) {
      showShortToast(R.string.network_error)
      requestPage()
      return
    }
    // A title passed in takes priority; otherwise onReceivedTitle later fills in the page's own
    // title.
    if (!title.isNullOrEmpty()) {
      setTitle(title)
    }
    val webView: WebView = requireView().findViewById(ViewIds.webviewView)

    val webSettings = webView.settings
    webSettings.javaScriptEnabled = true
    webSettings.domStorageEnabled = true
    webSettings.textZoom = 100

    requireView().findViewById<ImageView>(ViewIds.navTopBarBack).setOnClickListener {
      exitRequested = true
      requestPage()
    }

    val resources = webView.resources
    val configuration: Configuration = resources.configuration
    // Resources are switched to the session language before loading, so content that depends on
    // the locale matches the app.
    configuration.setLocale(AppUtils.parseLocale(AppSession.language))
    resources.updateConfiguration(configuration, resources.displayMetrics)

    webView.webViewClient = object : WebViewClient() {
      override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
      ) {
        val dialog = AlertDialogView()
        dialog.setContent("SSL Error, do you want to continue?")
        dialog.setLeftButtonText("Cancel")
        dialog.setRightButtonText("Proceed")
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setListener(object : OnAlertDialogBtnClickListener {
          override fun onLeftClick() {
            handler?.cancel()
          }

          override fun onRightClick() {
            handler?.proceed()
          }
        })
      }

      @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
      override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        val webView1 = this@WebViewFragment.view?.findViewById<WebView>(ViewIds.webviewView)
        webView1?.loadUrl(request.url.toString())
        return true
      }

      // Older overload with a plain URL string, handled the same way as the request-based one.
      override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        val webView1 = this@WebViewFragment.view?.findViewById<WebView>(ViewIds.webviewView)
        webView1?.loadUrl(url)
        return true
      }
    }
    webView.webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(webView: WebView?, newProgress: Int) {
        super.onProgressChanged(webView, newProgress)
        val pb = this@WebViewFragment.view?.findViewById<ProgressBar>(ViewIds.progressBar)
        pb?.progress = newProgress
        // The bar stays visible while loading and hides at exactly 100.
        pb?.visibility = if (newProgress == 100) {
          View.GONE
        } else {
          View.VISIBLE
        }
      }

      override fun onReceivedTitle(view: WebView?, receivedTitle: String?) {
        super.onReceivedTitle(view, receivedTitle)
        if (title.isNullOrEmpty()) {
          setTitle(receivedTitle)
        }
      }

      override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
      ): Boolean {
        // Returning true tells the WebView that this fragment now owns the callback and will
        // answer it.
        fileChooserCallback = filePathCallback
        openFileChooser()
        return true
      }
    }

    webView.isVerticalScrollBarEnabled = false
    webView.overScrollMode = View.OVER_SCROLL_NEVER
    webView.loadUrl(url)

    // Leaving the buy-bitcoin page asks for a confirmation first
    exitConfirmed = !(Uri.parse(url).path ?: url).startsWithIgnoreCase("/roots/buy-bitcoin")
  }
}
