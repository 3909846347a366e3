/*
 * Bare class with no members, so all its instances are alike.
 */
package com.valderen.mobiletrader.event

class NoticeEvent
