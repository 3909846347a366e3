/*
 * Mutable record of one contest, with its sign-up and competition windows, filled field by field
 * after construction.
 */
package com.valderen.mobiletrader.network.model

class Contest {
    var id: String = ""// 竞赛ID
    var active: Int = -2
    var activityName: String = ""
    var activityNo: String = ""
    var isSign: Int = -1//是否报名
    var signEnd: Long = 0
    var signStart: Long = 0
    var bonus: String = ""
    var compeStart: Long = 0
    var compeEnd: Long = 0
    var hasSigned: Boolean = false
    /**
     * Defaults to the device clock at creation until another value is assigned.
     */
    var serverTime: Long = System.currentTimeMillis()
    var signCount: String = ""
}
