// Stand-in for HttpProxyCacheServer of AndroidVideoCache (com.danikula:videocache), which is not served.
package com.danikula.videocache

import android.content.Context

/** Nothing is cached here: the player gets the video's own URL and streams it from there. */
@Suppress("UNUSED_PARAMETER")
class HttpProxyCacheServer(context: Context) {
    fun getProxyUrl(url: String): String = url
}
