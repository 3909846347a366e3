// Stand-in for Huawei's AppGallery install-referrer API (com.huawei.hms:ads-installreferrer), which the served
// Branch SDK links against and which no registry here serves. There is no AppGallery on this host, so the
// connection always reports the service as unavailable.
package com.huawei.hms.ads.installreferrer.api

import android.content.Context

class InstallReferrerClient private constructor() {

    fun startConnection(listener: InstallReferrerStateListener) {
        listener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE)
    }

    fun endConnection() {}

    fun getInstallReferrer(): ReferrerDetails = throw IllegalStateException("AppGallery is not available")

    class Builder internal constructor() {
        fun build() = InstallReferrerClient()
    }

    companion object {
        const val SERVICE_UNAVAILABLE = 1

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
