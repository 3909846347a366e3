/*
 * Carries one fixed integer count; final, unlike the open CountHolder.
 */
package com.valderen.mobiletrader.event

class CountEvent(val count: Int)
