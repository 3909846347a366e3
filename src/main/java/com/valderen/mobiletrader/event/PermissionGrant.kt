package com.valderen.mobiletrader.event

/**
 * isGranted exists as both a property and a function, each returning granted; JvmName keeps them
 * apart.
 */
class PermissionGrant(
    val permission: String,
    val granted: Boolean,
) {
    val isGranted get() = granted
    @JvmName("grantedValue") fun isGranted() = granted
}
