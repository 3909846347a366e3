/*
 * Plays one remote video in a VideoView and fetches it through a single caching proxy shared by
 * the whole process. The fragment switches to landscape and full screen on every resume and
 * switches back in onDestroy. Until the first frame renders, an optional thumbnail and a mask
 * cover the video and a loading indicator shows, and buffering brings the indicator back. While
 * the MediaController is attached to the window, the mask and back button are shown; they are
 * hidden again when it detaches.
 */
package com.valderen.mobiletrader.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import com.danikula.videocache.HttpProxyCacheServer
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.ui.base.BaseFragment
import java.util.LinkedHashMap

/** One caching proxy for the process: each HttpProxyCacheServer opens a local server socket and thread of its own. */
private val proxyServer by lazy { HttpProxyCacheServer(AppUiHelper.getApp()) }

class VideoPlayerFragment(url: String, thumb: String) : BaseFragment(), View.OnClickListener {
    private val videoUrl: String = url
    private val thumbUrl: String = thumb
    /**
     * Created on first use in onViewCreated, with the activity as its context, and kept for the
     * fragment's lifetime.
     */
    private val mediaController by lazy { MediaController(mainActivity()) }
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_video_player, container, false)
    }

    override fun onClick(v: View) {
        when (v) {
            findCachedView(ViewIds.videoBack) -> {
                requestPage()
            }

            findCachedView(ViewIds.videoTitle) -> {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Landscape and full screen stay on through pauses and are reverted only when the fragment
        // itself is destroyed.
        setLandscape(false)
        setFullScreen(false)
    }

    override fun onResume() {
        super.onResume()
        setLandscape(true)
        setFullScreen(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mediaController.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Controller callbacks can arrive after the view is gone, and without this guard
                // the !! lookups below would throw on a null cache miss.
                if (isViewDestroyed()) {
                    return
                }

                findCachedView(ViewIds.videoMask)!!.show()
                (findCachedView(ViewIds.videoBack) as ImageView).show()
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (isViewDestroyed()) {
                    return
                }

                findCachedView(ViewIds.videoMask)!!.hide()
                (findCachedView(ViewIds.videoBack) as ImageView).hide()
            }
        })

        (findCachedView(ViewIds.videoView) as VideoView).setOnInfoListener { mp, what, extra ->
            when (what) {
                // Once the first frame is on screen, the loading dialog is dismissed and the video
                // is uncovered.
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    AppUiHelper.dismissLoadingDialog()
                    findCachedView(ViewIds.videoMask)!!.hide()
                    (findCachedView(ViewIds.videoThumb) as ImageView).hide()
                }

                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    AppUiHelper.showLoading()
                }

                // When buffering ends, the same steps as at rendering start clear the indicator
                // and any cover still showing.
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    AppUiHelper.dismissLoadingDialog()
                    findCachedView(ViewIds.videoMask)!!.hide()
                    (findCachedView(ViewIds.videoThumb) as ImageView).hide()
                }
            }
            false
        }
        setOnClick(findCachedView(ViewIds.videoBack) as ImageView, this)

        (findCachedView(ViewIds.videoView) as VideoView).setMediaController(mediaController)
        (findCachedView(ViewIds.videoView) as VideoView).setVideoPath(proxyServer.getProxyUrl(videoUrl))
        (findCachedView(ViewIds.videoView) as VideoView).start()
        // An empty thumbnail URL leaves the thumbnail and mask as the layout defines them;
        // otherwise both cover the video until rendering starts.
        if (thumbUrl.isNotEmpty()) {
            (findCachedView(ViewIds.videoThumb) as ImageView).loadImageUrl(thumbUrl)
            (findCachedView(ViewIds.videoThumb) as ImageView).show()
            findCachedView(ViewIds.videoMask)!!.show()
        }
        // Shown before playback begins and dismissed by the rendering-start or buffering-end info
        // events.
        AppUiHelper.showLoading()
    }

    override fun clearFindViewCache() {
        viewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewCache()
    }
}
