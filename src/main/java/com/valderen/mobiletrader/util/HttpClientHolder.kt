/*
 * Holds one shared OkHttpClient and one shared set of common request headers, each built on first
 * use. createClient runs once, on the first getClient, adding a 10 MiB disk cache under the app
 * cache directory and, outside test mode, forcing direct connections with no proxy. setTimeouts
 * changes the shared builder, so it affects the client only if called before that first getClient.
 * getLazyRequestBuilder returns the same Headers.Builder each time, so anything a caller adds to
 * it is seen by every later caller.
 */
package com.valderen.mobiletrader.util

import android.os.Build
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Headers
import java.io.File
import java.net.Proxy
import java.util.concurrent.TimeUnit

class HttpClientHolder {

    companion object {

        private val clientLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createClient() }

        private val requestBuilder = OkHttpClient.Builder()

        private val requestBuilderLazy = lazy { createRequestBuilder() }

        fun getLazyRequestBuilder(): Headers.Builder {
            return requestBuilderLazy.value
        }

        fun getClient(): OkHttpClient {
            return clientLazy.value
        }

        private fun createClient(): OkHttpClient {
            // 10L * 1024 * 1024 = 10,485,760 bytes.
            requestBuilder.cache(
                Cache(
                    directory = File(AppUiHelper.getCacheDirectory(), "okhttp_cache"),
                    maxSize = 10L * 1024 * 1024
                )
            )

            if (!AppSession.isTestMode()) {
                requestBuilder.proxy(Proxy.NO_PROXY)
            }
            return requestBuilder.build()
        }

        private fun createRequestBuilder(): Headers.Builder {
            val requestBuilder = Headers.Builder()
            requestBuilder.add("User-Agent", "Acmetrade Android")

            // If reading the device id throws or returns null, the tz header is left out and the
            // other headers are still added.
            try {
                val deviceId = AppUiHelper.getDeviceId()
                if ( deviceId != null ) {
                    requestBuilder.add("tz", deviceId)
                }
            } catch ( e: Exception ) {
                // ignore error
            }

            requestBuilder.add("source", "Android:" + Build.VERSION.RELEASE + ":3.0.4")
            requestBuilder.add("app", "com.acmetrade.mobiletrader,3.0.4,2022012011")

            requestBuilder.add("channel", AppUiHelper.getChannelName())
            requestBuilder.add("mobile", Build.MODEL)
            requestBuilder.add("uuid", AppUiHelper.getPrivacyUrl())

            return requestBuilder
        }

        /**
         * Sets connect, read and write timeouts to the same number of seconds.
         */
        fun setTimeouts(seconds: Long) {
            requestBuilder.connectTimeout(seconds, TimeUnit.SECONDS)
            requestBuilder.readTimeout(seconds, TimeUnit.SECONDS)
            requestBuilder.writeTimeout(seconds, TimeUnit.SECONDS)
        }
    }
}
