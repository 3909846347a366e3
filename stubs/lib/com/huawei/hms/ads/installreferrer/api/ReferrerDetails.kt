// Stand-in for Huawei's AppGallery install-referrer API (see InstallReferrerClient.kt).
package com.huawei.hms.ads.installreferrer.api

class ReferrerDetails(
    private val installReferrer: String,
    private val referrerClickTimestampSeconds: Long,
    private val installBeginTimestampSeconds: Long,
) {
    fun getInstallReferrer() = installReferrer

    fun getReferrerClickTimestampSeconds() = referrerClickTimestampSeconds

    fun getInstallBeginTimestampSeconds() = installBeginTimestampSeconds
}
