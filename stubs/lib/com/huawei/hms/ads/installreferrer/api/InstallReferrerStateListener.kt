// Stand-in for Huawei's AppGallery install-referrer API (see InstallReferrerClient.kt).
package com.huawei.hms.ads.installreferrer.api

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)

    fun onInstallReferrerServiceDisconnected()
}
