/*
 * Runs a ZXing camera scan on a SurfaceView and posts the decoded text as a ResultHolder event
 * before leaving through requestPage. onResume builds a new CameraManager and hands it to the
 * ViewfinderView. It opens the camera right away if the surface exists; otherwise surfaceCreated
 * schedules openCamera 200 ms later. onPause does not close the camera at once but posts a
 * teardown 1000 ms later. A quick onResume cancels that teardown and runs it immediately, so the
 * old camera is closed before a new manager is made. isSurfaceReady, shared by the surface
 * callbacks and the lifecycle methods, decides which path opens the camera.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.event.ResultHolder
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.ui.zxing.CameraManager
import com.valderen.mobiletrader.ui.zxing.CaptureHandler
import com.valderen.mobiletrader.ui.zxing.ViewfinderView
import com.valderen.mobiletrader.ui.zxing.ZxingConfig
import com.google.zxing.Result

class ScanFragment : BaseFragment(), SurfaceHolder.Callback {
    /**
     * Null until openCamera succeeds; getHandler returns that null to callers before then.
     */
    private var captureHandler: CaptureHandler? = null
    /**
     * surfaceHolder and cameraManager are assigned in onResume; onPause reads both, which relies
     * on onResume having run first.
     */
    private lateinit var surfaceHolder: SurfaceHolder
    /**
     * True while the preview surface exists: set in surfaceCreated, cleared in surfaceDestroyed.
     */
    private var isSurfaceReady = false
    private lateinit var cameraManager: CameraManager
    /**
     * This config goes to the viewfinder, while each CameraManager gets its own new ZxingConfig in
     * onResume.
     */
    private val zxingConfig = ZxingConfig()
    /**
     * Holds the delayed teardown from onPause until it runs by itself or onResume takes it over.
     */
    private var pendingTeardown: Runnable? = null

    fun getViewfinder(): ViewfinderView = requireView().findViewById(ViewIds.viewfinder)

    fun restartViewfinder() {
        getViewfinder().restart()
    }

    /**
     * Only the decoded text is forwarded; the page is left straight after posting the event.
     */
    fun onScanResult(result: Result) {
        val code = result.text
        AppUiHelper.postEvent(ResultHolder(code))
        requestPage()
    }

    fun getHandler(): CaptureHandler? = captureHandler

    override fun onDestroyView() {
        // The nullable view lookup lets this run even when no view is left to search.
        val viewfinder = view?.findViewById<ViewfinderView>(ViewIds.viewfinder)
        if (viewfinder != null) viewfinder.release()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the window flag added in onViewCreated; the window belongs to the activity and
        // outlives this fragment.
        mainActivity.window.clearFlags(134217728)
    }

    override fun onPause() {
        super.onPause()
        // The current instances are copied into locals so the delayed runnable closes these ones,
        // even after onResume has replaced the fields.
        val handler = captureHandler
        val manager = cameraManager
        val holder = surfaceHolder
        val teardown = Runnable {
            pendingTeardown = null
            handler?.quit()
            manager.close()
            // The callback is removed only when the surface is gone. While the surface lives it
            // stays registered, so surfaceDestroyed can still clear isSurfaceReady.
            if (!isSurfaceReady) holder.removeCallback(this)
        }
        pendingTeardown = teardown
        // Example: a pause followed by a resume 300 ms later finds this runnable still pending, so
        // onResume removes it and runs it synchronously.
        AppSession.instance.mainHandler.postDelayed(teardown, 1000)
    }

    override fun onResume() {
        super.onResume()
        // Running the pending teardown here closes the previous camera before the next line
        // replaces the manager.
        pendingTeardown?.let {
            AppSession.instance.mainHandler.removeCallbacks(it)
            it.run()
        }
        cameraManager = CameraManager(AppUiHelper.getApp(), ZxingConfig())
        getViewfinder().setCameraManager(getCameraManager())
        surfaceHolder = requireView().findViewById<SurfaceView>(ViewIds.scanPreview).getHolder()
        // If the surface survived the pause, the camera opens now; otherwise opening waits for
        // surfaceCreated.
        if (isSurfaceReady) openCamera(surfaceHolder)
        else surfaceHolder.addCallback(this)
    }

    private fun openCamera(holder: SurfaceHolder?) {
        if (holder == null) throw IllegalStateException("No SurfaceHolder provided")
        // Returns early when the driver is already open, so a repeated call does not open it twice
        // or build a second CaptureHandler.
        if (cameraManager.isOpen) return
        try {
            cameraManager.openDriver(holder)
            captureHandler = CaptureHandler(this, getCameraManager())
        } catch (e: Exception) {
            e.printStackTrace()
            AppUiHelper.showToast(e.message ?: AppUiHelper.getText(R.string.camera_failed))
            requestPage()
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_scan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // translucent navigation bar while scanning
        mainActivity.window.addFlags(134217728)
        val back = requireView().findViewById<ImageView>(ViewIds.scanBack)
        applyTopMargin(back)
        back.setOnClickListener { requestPage() }
        getViewfinder().setZxingConfig(zxingConfig)
    }

    /**
     * Only the first creation schedules an open. The 200 ms delay runs on the main handler, not
     * inside this callback.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        if (!isSurfaceReady) {
            isSurfaceReady = true
            AppSession.instance.mainHandler.postDelayed({ openCamera(holder) }, 200)
        }
    }

    /**
     * Only the flag changes here; the camera is closed by the teardown posted in onPause.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        isSurfaceReady = false
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    fun getCameraManager(): CameraManager = cameraManager
}
